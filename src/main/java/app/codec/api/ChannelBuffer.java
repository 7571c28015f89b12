package app.codec.api;

/**
 * Interface for channel buffer operations.
 */
public interface ChannelBuffer {

    /**
     * Returns the read buffer.
     *
     * @return Byte array for read buffer operations
     */
    public byte[] getReadBuffer();

    /**
     * Reads and writes each take an array and a length and return an int; readiness is reported
     * per direction.
     */
    public int readInto(byte[] buffer, int length);

    /**
     * Returns the write buffer.
     *
     * @return Byte array for write buffer operations
     */
    public byte[] getWriteBuffer();

    public boolean isReadable();

    public int writeFrom(byte[] buffer, int length);

    public boolean isWritable();
}

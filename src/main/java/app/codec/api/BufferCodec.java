package app.codec.api;

/**
 * Encoding/decoding with separate input and output buffers.
 *
 * @see CodecFactory
 */
public interface BufferCodec {

    /**
     * Returns the input buffer.
     *
     * @return Byte array for input data
     */
    public byte[] getInputBuffer();

    /**
     * Returns the output buffer.
     *
     * @return Byte array with output data
     */
    public byte[] getOutputBuffer();

    /**
     * Encoding and decoding share one shape: a byte array plus an offset, returning an int.
     */
    public int encodeInto(byte[] data, int offset);

    public int decodeFrom(byte[] data, int offset);
}

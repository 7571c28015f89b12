/*
 * Declares byte buffer access with positional writes and chunked writes, where a flag marks the
 * final chunk.
 */
package app.codec.api;

public interface BufferSink {

	byte[] getBytes();

	void setLength(long length);

	String getText();

	long getPosition();

	int indexOfType(FrameType frameType);

	void writeBytes(int start, byte[] data);

	void writeChunk(byte[] data, boolean isEof);

}

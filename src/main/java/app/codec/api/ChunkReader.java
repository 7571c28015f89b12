/*
 * Reads, copies and verifies chunks held in a ByteBuffer. Every method answers with a boolean, and
 * several take an allowPartial flag.
 */
package app.codec.api;

import java.nio.ByteBuffer;

/**
 * Interface for chunk reading operations.
 */
public interface ChunkReader {

	public boolean readInto(ByteBuffer src, boolean x1, int y1, byte[] dest, int x2, int y2);

	public boolean readChunk(ByteBuffer buffer, boolean allowPartial, int bytesRead);

	/**
	 * The widest variant, taking output and input-size arrays with their counts plus a
	 * caller-supplied maximum read size.
	 */
	public boolean copyChunk(ByteBuffer buffer,
			boolean allowPartial,
			boolean isComplete,
			int currentBytesCount,
			byte[] outputBuffer,
			int index,
			int count,
			byte[] inputSize,
			int bytesRead,
			int MAX_READ_SIZE);

	public boolean hasBytes(ByteBuffer data, int required);

	public boolean verifyChunk(ByteBuffer sizeData, boolean allowPartial, int startIndex, int chunkSize);

}

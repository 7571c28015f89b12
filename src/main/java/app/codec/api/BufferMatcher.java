package app.codec.api;

import java.nio.ByteBuffer;

/**
 * Writes one frame that carries a stream identifier and a 32-bit value.
 */
public interface BufferMatcher {

	/**
	 * Writes the frame into the buffer.
	 *
	 * @param buffer The buffer to write into
	 * @param streamIdentifier The stream identifier the frame carries
	 * @param value The 32-bit value the frame carries
	 *
	 * @return true if the frame was written
	 */
	public boolean writeFrame(ByteBuffer buffer, int streamIdentifier, int value);
}

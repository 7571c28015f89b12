package app.codec.api;

import java.nio.ByteBuffer;

/**
 * Interface for matching byte sequences in buffers.
 */
public interface BufferMatcher {

	/**
	 * Matches a byte sequence in the buffer.
	 *
	 * @param buffer The buffer to match against
	 * @param offset Starting offset in buffer
	 * @param length Number of bytes to match
	 *
	 * @return true if the sequence matches
	 */
	public boolean matches(ByteBuffer buffer, int offset, int length);
}

package app.codec.api;

import java.nio.ByteBuffer;

/**
 * Interface for byte sequence matching operations.
 *
 * @see ByteBuffer
 */
public interface ByteMatcher {

	/**
	 * Checks if data at offset matches.
	 *
	 * @param buffer ByteBuffer containing data to match
	 * @param offset Starting offset in buffer
	 * @param length Number of bytes to match
	 */
	public boolean matches(ByteBuffer buffer, int offset, int length);

	/**
	 * Extends the plain match with a destination array, an offset into it and int flags.
	 */
	public boolean matchesInto(ByteBuffer buffer, int offset, int length, byte[] data, int dataOffset,
			int matchFlags);
}

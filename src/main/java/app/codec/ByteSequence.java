/*
 * Holds a private copy of a byte range as cipher parameters: each constructor copies its input and
 * getBytes returns a fresh clone, so no caller shares the stored array.
 */
package app.codec;

import app.codec.api.CipherParameters;

public class ByteSequence implements CipherParameters {

	// ========== field ========== //

	private byte[] bytes = null;
	
	// ========== no fundamental constructor ========== //
	
	@SuppressWarnings("unused")
	private ByteSequence() {}
	
	// ========== normal constructors ========== //
	
	public ByteSequence(byte[] bytes) {
		if (bytes == null)
			throw new NullPointerException();
		
		this.bytes = bytes.clone();
	}
	
	public ByteSequence(byte[] bytes, int offset, int length) {
		if (bytes == null)
			throw new IllegalArgumentException("1-1.");
		
		if (offset < 0)
			throw new IllegalArgumentException("1-2.");
		
		// The offset must point at an existing byte, so an empty array is rejected here even when
		// length is 0.
		if (offset >= bytes.length)
			throw new IllegalArgumentException("1-3.");
		
		if (length < 0)
			throw new IllegalArgumentException("1-4.");
		
		// With 5 bytes and offset 2, three bytes remain, so length 3 passes and length 4 fails.
		if ((bytes.length - offset) < length)
			throw new IllegalArgumentException("1-5.");
		
		this.bytes = new byte[length];
		
		for (int i = 0, j = offset; i < length; /* nothing */) {
			this.bytes[i++] = bytes[j++];
		}
	}
	
	// ========== getter method ========== //
	
	public byte[] getBytes() {
		return this.bytes.clone();
	}

} // end class ByteSequence

package app.codec.api;

/**
 * Interface for encoding and decoding text data.
 */
public interface TextCodec {

	/**
	 * Encodes the input byte array starting at the specified offset.
	 * 
	 * @param data
	 * @param offset
	 */
	public int encode(byte[] data, int offset);

	/**
	 * Returns the Character Set for the data stream.
	 */
	public String getCharset();

	/**
	 * Decodes the data at the offset into the character buffer.
	 * 
	 * @param data
	 * @param offset
	 * @param buffer
	 */
	public int decode(byte[] data, int offset, char[] buffer);
}

/*
 * Declares read access to a parsed request: GET and POST tests, its RequestURI and indexed
 * headers. The payload body can be fetched as an array, copied into a caller buffer or measured.
 * It can also be parsed as URL-encoded or multipart form data through listener callbacks.
 */
package qhs.interfaces;

public interface HTTPRequest {

	public abstract boolean isGET();

	public abstract boolean isPOST();

	public abstract RequestURI getRequestURI();

	public abstract byte[] getPayloadBody();

	public abstract int getHeaderCount();

	public abstract RequestHeader getHeader(int index);

	public abstract int getPayloadBody(byte[] buf);

	public abstract int getPayloadBodyLength();

	/**
	 * The caller supplies both the byte and the char work buffers, so the same pair can be reused
	 * across parses.
	 */
	public abstract void parsePayloadBody(
		UFormDataListener listener, byte[] bBuf, char bufForDecoding[]
	) throws Exception;

	public void parsePayloadBody(MFormDataListener listener, byte buf[])
		throws Exception;

}

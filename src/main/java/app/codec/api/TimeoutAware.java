/*
 * Extends ResponseHeader with whole, chunked and once value writers and an encoded form, each
 * writing into buf at offset and returning an int, plus setTimeInMillis for a time in
 * milliseconds.
 */
package app.codec.api;

import qhs.interfaces.ResponseHeader;

public interface TimeoutAware extends ResponseHeader {

	int writeValue(byte[] buf, int offset);

	int writeValueChunk(byte[] buf, int offset);

	int writeValueOnce(byte[] buf, int offset);

	int writeEncoded(byte[] buf, int offset);

	byte[] getEncoded();

	int getEncodedLength();

	int getValueLength();

	byte[] getValueBytes();

	void setTimeInMillis(long millis);
}

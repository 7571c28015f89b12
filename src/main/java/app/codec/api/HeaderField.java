/*
 * Extends ResponseHeader with encoded and raw forms; each write method takes a destination array
 * and start and returns an int, and setValues takes two longs.
 */
package app.codec.api;

import qhs.interfaces.ResponseHeader;

public interface HeaderField extends ResponseHeader {

	byte[] getEncodedBytes();

	int writeEncoded(byte[] bytes, int start);

	byte[] getBytes2();

	int getEncodedLength();

	int getValueLength();

	int writeRaw(byte[] bytes, int start);

	int writeValue(byte[] bytes, int start);

	int writeHeader(byte[] bytes, int start);

	void setValues(long msb, long lsb);
}

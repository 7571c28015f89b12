package app.codec.api;

import qhs.interfaces.ResponseHeader;

public interface TimeoutAware extends ResponseHeader {

	int writeValue(byte[] temp, int offset);

	int writeValueChunk(byte[] temp, int offset);

	int writeValueOnce(byte[] temp, int offset);

	int writeEncoded(byte[] temp, int offset);

	byte[] getEncoded();

	int getEncodedLength();

	int getValueLength();

	byte[] getValueBytes();

	void setTimeout(long timeout);
}

package qhs.api;

import qhs.interfaces.ResponseHeader;

public interface ByteValue extends ResponseHeader {

	int getCapacity();

	int writeAt(byte[] buffer, int offset);

	void setBytes(byte[] buffer, int offset, int end);

	int readInto(byte[] buffer, int offset);

	int readFrom(byte[] buffer, int offset);

	int writeTo(byte[] buffer, int offset);

	byte[] getBytes();

	byte[] getBytesValue();

	int getLength();
}

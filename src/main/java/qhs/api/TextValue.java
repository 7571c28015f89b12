package qhs.api;

import qhs.interfaces.ResponseHeader;

public interface TextValue extends ResponseHeader {

	int getCapacity();

	byte[] getBytesValue();

	int writeTo(byte[] buffer, int offset);

	byte[] getBytes();

	int getLength();

	int readFrom(byte[] buffer, int offset);

	int readInto(byte[] buffer, int offset);

	int writeAt(byte[] buffer, int offset);

	boolean hasValue();

	void setValue(char[] source, int start, int length);
}

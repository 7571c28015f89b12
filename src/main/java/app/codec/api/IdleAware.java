/*
 * Extends ResponseHeader with encoded and plain forms of the name and value, each with a length, a
 * byte array getter and a writer into dest at destPos.
 */
package app.codec.api;

import qhs.interfaces.ResponseHeader;

public interface IdleAware extends ResponseHeader {

	int getEncodedNameLength();

	byte[] getEncodedName();

	int writeEncodedName(byte[] dest, int destPos);

	int writeNameBytes(byte[] dest, int destPos);

	int getEncodedValueLength();

	byte[] getEncodedValue();

	int writeEncodedValue(byte[] dest, int destPos);

	int writeValueBytes(byte[] dest, int destPos);
}

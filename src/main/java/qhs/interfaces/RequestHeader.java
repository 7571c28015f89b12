/*
 * Declares a request header whose name and value bytes can be fetched as arrays, copied into a
 * buffer at an offset, or measured; hasValue tests for a value.
 */
package qhs.interfaces;

public interface RequestHeader {

	public abstract byte[] getName();

	public abstract byte[] getValue();

	public abstract int getValue(byte[] buf, int offset);

	public abstract int getValueLength();

	public abstract int getName(byte[] buf, int offset);

	public abstract boolean hasValue();

	public abstract int getNameLength();


}

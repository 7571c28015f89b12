/*
 * Declares a named header value that can be read as a string and set from bytes.
 */
package app.codec.api;

public interface HeaderEntry {

	String getName();

	boolean hasValue();

	String getValue();

	void setValueBytes(byte[] trimValueBuffer) throws Throwable;

}

/*
 * Declares a key with a string value and two separate flags, isSet and isEmpty.
 */
package app.codec.api;

public interface NamedValue {

	String getKey();

	boolean isSet();

	String getValue();

	boolean isEmpty();
}

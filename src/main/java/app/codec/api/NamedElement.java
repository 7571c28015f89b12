/*
 * Declares a read-only pair of a path string and a password string.
 */
package app.codec.api;

public interface NamedElement {

	String getPassword();

	String getPath();

}

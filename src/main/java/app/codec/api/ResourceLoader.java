/*
 * Declares a name check, a value check that returns bytes, and a value-check setting, each able to
 * throw Exception.
 */
package app.codec.api;

public interface ResourceLoader {

	byte[] checkValue(String value) throws Exception;

	void setValueCheck(int check) throws Exception;

	void checkName(String name) throws Exception;

}

package app.codec.api;

public interface ResolveOptions {

	/**
	 * Asks for the password of the key store file at path; null or empty when none is given.
	 */
	String getPassword(String path);

}

package app.codec.api;

/**
 * A configured key store file: its path, its password (null or empty when none is configured)
 * and whether it is used.
 */
public interface KeyFileEntry {

	String getFilePath();

	String getPassword();

	boolean isEnabled();

}

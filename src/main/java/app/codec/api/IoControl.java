package app.codec.api;

/**
 * Read control of a connection.
 */
public interface IoControl {

	void lock();

	void disableRead();

	void enableRead();
}

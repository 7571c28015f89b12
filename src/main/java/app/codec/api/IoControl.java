package app.codec.api;

/**
 * Read control of a connection.
 */
public interface IoControl {

	void lock();

	void unlock();

	void disableRead();

	void enableRead();
}

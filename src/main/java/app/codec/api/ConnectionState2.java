/*
 * Declares open, reset and close for a connection, with accessors for its engine, stream and
 * session.
 */
package app.codec.api;

public interface ConnectionState2 {

	SslWrapper getEngine();

	void open() throws Throwable;

	void reset();

	void close();

	ElementContainer getStream();

	boolean isOpen();

	SessionInfo getSession();

}

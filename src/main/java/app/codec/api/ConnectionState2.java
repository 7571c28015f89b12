package app.codec.api;

import qhs.codec.SecureEngine;

public interface ConnectionState2 {

	SecureEngine getEngine();

	void open() throws Throwable;

	void reset();

	void close();

	ElementContainer getStream();

	boolean isOpen();

	SessionInfo getSession();

}

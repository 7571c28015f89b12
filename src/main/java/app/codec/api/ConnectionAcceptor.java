package app.codec.api;

public interface ConnectionAcceptor {

	/**
	 * Accepts one connection; called in a loop until the server exits, and any throw ends
	 * accepting.
	 */
	void acceptConnection() throws Throwable;

}

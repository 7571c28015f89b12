package app.codec.api;

/**
 * The output side of a connection.
 */
public interface OutputSender {

	void flushOutput();

	void resetState();
}

package app.codec.api;

public interface ResponseHandler {

	/**
	 * Runs while the ErrorHandler's lock is held.
	 */
	void handleResponse(ErrorHandler h0) throws Throwable;

}

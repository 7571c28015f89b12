package app.codec.api;

public interface ResponseHandler {

	/**
	 * Runs while the ErrorHandler's lock is held.
	 */
	void handleResponse(ErrorHandler handler) throws Throwable;

}

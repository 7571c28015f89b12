package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ThreadContext;

public interface ErrorHandler {

	/**
	 * Declared to throw Throwable, so callers must catch or rethrow anything, including Errors.
	 */
	boolean handleError(ThreadContext h0, Connection h1, ErrorReason h2) throws Throwable;

	void handleResponse(ResponseHandler h0) throws Throwable;

	void setResponder(qhs.api.ErrorHandler h0);

	qhs.api.ErrorHandler getResponder();

	String update(String command) throws Throwable;

}

/*
 * Declares error and response handling over qhs connection types; every method except the
 * responder accessors may throw Throwable.
 */
package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ThreadContext;

public interface ErrorHandler {

	boolean handleError(ThreadContext context, Connection connection, ErrorReason reason) throws Throwable;

	void handleResponse(ResponseHandler responseHandler) throws Throwable;

	/**
	 * Takes the qhs.api ErrorHandler, a different type from this interface despite the shared
	 * simple name.
	 */
	void setResponder(qhs.api.ErrorHandler responder);

	qhs.api.ErrorHandler getResponder();

	String update(String command) throws Throwable;

}

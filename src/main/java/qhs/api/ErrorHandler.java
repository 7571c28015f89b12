package qhs.api;

import app.codec.api.ClassProvider;
import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ThreadContext;

/**
 * A configured ErrorResponseCreater.
 */
public interface ErrorHandler {

	void handleError(ThreadContext h0, Connection h1, ErrorReason h2) throws Throwable;

	String update(String h0) throws Throwable;

	ClassProvider getDescriptor();

}

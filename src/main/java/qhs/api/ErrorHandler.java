package qhs.api;

import app.codec.api.ClassProvider;
import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ThreadContext;

/**
 * A configured ErrorResponseCreater.
 */
public interface ErrorHandler {

	void handleError(ThreadContext context, Connection connection, ErrorReason reason) throws Throwable;

	String update(String command) throws Throwable;

	ClassProvider getDescriptor();

}

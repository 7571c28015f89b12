package qhs.api;

import app.codec.api.ClassProvider;
import qhs.interfaces.Connection;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.WebSocketStream;

/**
 * A configured WSServiceModule.
 */
public interface StreamListener {

	boolean dispatch(ThreadContext context, Connection connection, WebSocketStream stream) throws Throwable;

	ClassProvider getModuleSpec();

	void onNewStream(ThreadContext context, Connection connection, WebSocketStream stream) throws Throwable;

	void reset() throws Throwable;

	String transformString(String command) throws Throwable;

}

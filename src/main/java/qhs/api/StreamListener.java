package qhs.api;

import app.codec.api.ClassProvider;
import qhs.interfaces.Connection;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.WebSocketStream;

/**
 * A configured WSServiceModule.
 */
public interface StreamListener {

	boolean dispatch(ThreadContext h0, Connection h1, WebSocketStream h2) throws Throwable;

	ClassProvider getModuleSpec();

	void onNewStream(ThreadContext h0, Connection h1, WebSocketStream h2) throws Throwable;

	void reset() throws Throwable;

	String transformString(String h0) throws Throwable;

}

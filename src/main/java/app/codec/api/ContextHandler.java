package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.ThreadContext;

/**
 * Serves a module's requests (onRequest) and pushed requests (push); these, update and close may
 * all throw.
 */
public interface ContextHandler {

	public void onRequest(ThreadContext threadContext, Connection conn) throws Throwable;

	public void push(ThreadContext threadContext, Connection conn) throws Throwable;

	public String getName();

	public String update(String command) throws Throwable;

	public ClassProvider getPluginClass();

	public void close() throws Throwable;
}

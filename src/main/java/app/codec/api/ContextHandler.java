package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.ThreadContext;

/**
 * Hooks on each side of request and response handling; these, translatePath and close may all
 * throw.
 */
public interface ContextHandler {

	public void onRequest(ThreadContext threadContext, Connection conn) throws Throwable;

	public void onResponse(ThreadContext threadContext, Connection conn) throws Throwable;

	public String getName();

	public String translatePath(String path) throws Throwable;

	public ClassProvider getPluginClass();

	public void close() throws Throwable;
}

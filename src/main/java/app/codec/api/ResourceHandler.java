/*
 * Declares a file-serving plug-in: openFile for a path per connection, update for text commands,
 * initialize and finish hooks, and accessors for its retriever and configured class.
 */
package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.File;
import qhs.interfaces.ThreadContext;

public interface ResourceHandler {

	Object getRetriever();

	void initialize() throws Throwable;

	void finish() throws Throwable;

	File openFile(ThreadContext context, Connection connection, String path) throws Throwable;

	ClassProvider getPluginClass();

	String update(String command) throws Throwable;

}

package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.File;
import qhs.interfaces.ThreadContext;

public interface FileHandler {

	ResourceHandler getWriter();

	String resolvePath(String h0) throws Throwable;

	void flushAll() throws Throwable;

	void setWriter(ResourceHandler h0);

	void writeFile(TaskHandler h0) throws Throwable;

	/**
	 * Declared to throw Throwable, so callers must catch or rethrow anything, including Errors.
	 */
	File openFile(ThreadContext h0, Connection h1, String h2) throws Throwable;

}

/*
 * Declares file work for a connection: path resolution, opening, writing through a TaskHandler and
 * flushing, with a replaceable ResourceHandler writer.
 */
package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.File;
import qhs.interfaces.ThreadContext;

public interface FileHandler {

	ResourceHandler getWriter();

	String resolvePath(String path) throws Throwable;

	void flushAll() throws Throwable;

	void setWriter(ResourceHandler writer);

	void writeFile(TaskHandler handler) throws Throwable;

	File openFile(ThreadContext context, Connection connection, String path) throws Throwable;

}

/*
 * Declares a pluggable lookup that returns a File for a path, given the thread context and
 * connection, with initialize, finish and a string-command update hook.
 */
package qhs.interfaces;

public interface FileRetriever {

	public abstract void initialize() throws Throwable;

	public abstract File retrieve(ThreadContext context, Connection connection, String path) throws Throwable;

	public abstract void finish() throws Throwable;

	public abstract String update(String cmd) throws Throwable;

}

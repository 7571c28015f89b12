/*
 * Declares a pluggable request handler that has an ID. Its invoke and push entries each take the
 * thread context and connection, and it also has a clear hook and a string-command update.
 */
package qhs.interfaces;

public interface HTTPServiceModule {

	public abstract String update(String cmd) throws Throwable;

	public abstract String getID() throws Throwable;

	public abstract void invoke(ThreadContext context, Connection connection) throws Throwable;

	public abstract void push(ThreadContext context, Connection connection) throws Throwable;

	public abstract void clear() throws Throwable;

}

/*
 * Declares a WebSocket handler whose detectedNewStream and invoke each receive the thread context,
 * connection and stream, with invoke returning a boolean; it also has clear and a string-command
 * update.
 */
package qhs.interfaces;

public interface WSServiceModule {

	public abstract void clear() throws Throwable;

	public abstract boolean invoke(ThreadContext context, Connection connection, WebSocketStream ws) throws Throwable;

	public abstract String update(String cmd) throws Throwable;

	public abstract void detectedNewStream(ThreadContext context, Connection connection, WebSocketStream ws) throws Throwable;

}

/*
 * Declares what callers can do with a connection: read its remote and local socket addresses,
 * close it and test whether it is closed, register and remove listeners, and read the request
 * count and its limit. It also covers a sleep-time setting, the WebSocket streams, an opaque user
 * object and an SSL test. invoke takes a ConnectionCode and may throw any Throwable.
 */
package qhs.interfaces;

import java.net.SocketAddress;

public interface Connection {

	public abstract void invoke(ConnectionCode connectionCode) throws Throwable;

	public abstract java.net.SocketAddress getRemoteAddress();

	public abstract void addListener(ConnListener listener);

	public abstract void close();

	public abstract java.net.SocketAddress getLocalAddress();

	public abstract boolean isClosed();

	public abstract int getRequestMaxTimes();

	public abstract long getSleepMaxTime();

	public abstract void setSleepMaxTime(long millSeconds);

	public abstract WebSocketStream[] getWebSocketStreams();

	public abstract Object getUserObject();

	public abstract boolean isSSLConnection();

	public abstract int getRequestedTimes();

	public abstract void setUserObject(Object userObject);

	public abstract void incRequestMaxTimes(int requestMaxTimes);

	public abstract void removeListener(ConnListener listener);

	public abstract ConnListener[] getListeners();

}

/*
 * Implements Connection by forwarding each call to the connection given to the constructor,
 * passing arguments, return values and exceptions through unchanged. It keeps no state except that
 * reference, so a subclass can override single methods while the rest keep the wrapped behaviour.
 */
package app.codec;

import java.net.SocketAddress;

import qhs.interfaces.ConnListener;
import qhs.interfaces.Connection;
import qhs.interfaces.ConnectionCode;
import qhs.interfaces.WebSocketStream;

public class DelegatingConnection implements Connection {

    /**
     * Not checked for null; a null delegate fails with a NullPointerException on the first
     * forwarded call, not at construction.
     */
    private final Connection delegate;

    public DelegatingConnection(Connection conn) {
        delegate = conn;
    }

    @Override
    public SocketAddress getRemoteAddress() {
        return delegate.getRemoteAddress();
    }

    @Override
    public void removeListener(ConnListener connListener) {
        delegate.removeListener(connListener);
    }

    @Override
    public void close() {
        delegate.close();
    }

    /**
     * The difference is passed on as is, including negative values.
     */
    @Override
    public void incRequestMaxTimes(int timesDiff) {
        delegate.incRequestMaxTimes(timesDiff);
    }

    @Override
    public Object getUserObject() {
        return delegate.getUserObject();
    }

    /**
     * Any Throwable from the wrapped invoke propagates to the caller unchanged.
     */
    @Override
    public void invoke(ConnectionCode connectionCode) throws Throwable {
        delegate.invoke(connectionCode);
    }

    @Override
    public SocketAddress getLocalAddress() {
        return delegate.getLocalAddress();
    }

    @Override
    public WebSocketStream[] getWebSocketStreams() {
        return delegate.getWebSocketStreams();
    }

    @Override
    public int getRequestedTimes() {
        return delegate.getRequestedTimes();
    }

    @Override
    public int getRequestMaxTimes() {
        return delegate.getRequestMaxTimes();
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public ConnListener[] getListeners() {
        return delegate.getListeners();
    }

    /**
     * The user object is stored on the wrapped connection, so anything else holding that
     * connection sees the same object.
     */
    @Override
    public void setUserObject(Object o) {
        delegate.setUserObject(o);
    }

    @Override
    public void addListener(ConnListener connListener) {
        delegate.addListener(connListener);
    }

    @Override
    public void setSleepMaxTime(long duration) {
        delegate.setSleepMaxTime(duration);
    }

    @Override
    public boolean isSSLConnection() {
        return delegate.isSSLConnection();
    }

    @Override
    public long getSleepMaxTime() {
        return delegate.getSleepMaxTime();
    }
}

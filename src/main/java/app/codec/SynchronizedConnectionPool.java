/*
 * Wraps another ConnectionPool and forwards each call to it while holding this object's monitor,
 * so calls made through one wrapper run one at a time. The channel arrays come back as the
 * delegate returns them, and the lock is released when the call returns.
 */
package app.codec;

import app.codec.api.ConnectionPool;
import app.codec.api.Channel;

public class SynchronizedConnectionPool implements ConnectionPool {

	private final ConnectionPool delegate;

	@Override
	public synchronized boolean isEmpty() {
		return delegate.isEmpty();
	}

	public SynchronizedConnectionPool(ConnectionPool delegate) {
		this.delegate = delegate;
	}

	@Override
	public synchronized void clear() {
		delegate.clear();
	}

	@Override
	public synchronized Channel[] getIdleChannels() {
		return delegate.getIdleChannels();
	}

	@Override
	public synchronized void add(Channel channel) {
		delegate.add(channel);
	}

	@Override
	public synchronized int closeIdleBefore(long timestamp) {

		return delegate.closeIdleBefore(timestamp);
	}

	@Override
	public synchronized Channel[] getActiveChannels() {
		return delegate.getActiveChannels();
	}

}

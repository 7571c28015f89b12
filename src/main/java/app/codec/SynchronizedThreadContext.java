/*
 * Wraps a ThreadContext so that each call takes the wrapper's own monitor and then forwards to the
 * delegate unchanged.
 */
package app.codec;

import qhs.interfaces.HTTPRequest;
import qhs.interfaces.HTTPResponse;
import qhs.interfaces.ServerStatus;
import qhs.interfaces.ThreadContext;
import qhs.sys.PushResult;

public class SynchronizedThreadContext implements ThreadContext 
{
	/**
	 * Calls made on the delegate directly bypass this lock; only calls through the wrapper are
	 * serialized.
	 */
	private final ThreadContext delegate;
	
	@Override public synchronized PushResult push(byte[] data) { return delegate.push(data); }
	@Override public synchronized HTTPRequest getRequest() {return delegate.getRequest(); }
	@Override public synchronized ServerStatus getServerStatus() { return delegate.getServerStatus(); }
	@Override public synchronized boolean isPushing() { return delegate.isPushing();}
	/**
	 * The lock covers the call only: the caller keeps using the returned buffer after the lock is
	 * released.
	 */
	@Override public synchronized char[] getTempCharBuffer() { return delegate.getTempCharBuffer(); }
	@Override public synchronized byte[] getTempByteBuffer() { return delegate.getTempByteBuffer(); }
	@Override public synchronized Object getUserObject() { return delegate.getUserObject(); }
	@Override public synchronized void setUserObject(Object v) { delegate.setUserObject(v); }
	@Override public synchronized HTTPResponse getResponse() { return delegate.getResponse(); }
	@Override public synchronized HTTPResponse getPushedResponse() { return delegate.getPushedResponse(); }
	
	public SynchronizedThreadContext(ThreadContext delegate)
	{
		this.delegate = delegate;
	}
}

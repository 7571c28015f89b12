/*
 * Declares the per-thread state handed to modules: the request, a response and a separate pushed
 * response, and reusable byte and char buffers. It also carries server status, a user object, a
 * pushing flag, and push by path returning a PushResult.
 */
package qhs.interfaces;

import qhs.sys.PushResult;

public interface ThreadContext {

	public abstract HTTPResponse getPushedResponse();

	public abstract Object getUserObject();

	public abstract byte[] getTempByteBuffer();

	public abstract HTTPResponse getResponse();

	public abstract ServerStatus getServerStatus();

	public abstract void setUserObject(Object userObject);

	public abstract HTTPRequest getRequest();

	public abstract char[] getTempCharBuffer();

	public abstract boolean isPushing();

	public abstract qhs.sys.PushResult push(byte[] path);

}

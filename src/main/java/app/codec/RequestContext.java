/*
 * Carries one HTTP/1.1 request's server status, request and response, fixed at construction, plus
 * a settable user object and two scratch arrays of Http1Response.BUFFER_SIZE. The push calls all
 * decline: there is no pushed response, isPushing is false and push answers NOT_ALLOWED.
 */
package app.codec;

import qhs.interfaces.HTTPRequest;
import qhs.interfaces.HTTPResponse;
import qhs.interfaces.ServerStatus;
import qhs.interfaces.ThreadContext;
import qhs.sys.PushResult;

/**
 * The ThreadContext of one HTTP/1.1 request. HTTP/1.1 has no server push.
 */
public class RequestContext implements ThreadContext {

    private final ServerStatus status;
    private final HTTPRequest request;
    private final HTTPResponse response;
    /**
     * Each getter returns these same arrays, so everything using them during one request shares
     * them; the server copies a path segment into the char array and skips segments longer than
     * it.
     */
    private final byte[] tempBytes = new byte[Http1Response.BUFFER_SIZE];
    private final char[] tempChars = new char[Http1Response.BUFFER_SIZE];
    private Object userObject;

    /**
     * The request may be null, since the server's error page builds a context without one when it
     * has none.
     */
    public RequestContext(final ServerStatus status, final HTTPRequest request, final HTTPResponse response) {
        this.status = status;
        this.request = request;
        this.response = response;
    }

    @Override
    public HTTPResponse getPushedResponse() {
        return null;
    }

    @Override
    public Object getUserObject() {
        return userObject;
    }

    @Override
    public byte[] getTempByteBuffer() {
        return tempBytes;
    }

    @Override
    public HTTPResponse getResponse() {
        return response;
    }

    @Override
    public ServerStatus getServerStatus() {
        return status;
    }

    @Override
    public void setUserObject(final Object userObject) {
        this.userObject = userObject;
    }

    @Override
    public HTTPRequest getRequest() {
        return request;
    }

    @Override
    public char[] getTempCharBuffer() {
        return tempChars;
    }

    @Override
    public boolean isPushing() {
        return false;
    }

    @Override
    public PushResult push(final byte[] path) {
        return PushResult.NOT_ALLOWED;
    }
}

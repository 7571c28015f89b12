/*
 * Stands between callers and one replaceable qhs.api.ErrorHandler responder, forwarding errors and
 * update commands to whichever responder is currently set.
 */
package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ThreadContext;
import app.codec.api.ErrorHandler;
import app.codec.api.ResponseHandler;

/**
 * Every method locks this instance, so replacing the responder waits until a running handleError,
 * update or handleResponse finishes.
 */
public class HandlerDelegate implements ErrorHandler {
    //一个HandlerDelegate只代理一个Responder
    private qhs.api.ErrorHandler handler = null;

    @Override
    public synchronized void setResponder(qhs.api.ErrorHandler responder) {
        handler = responder;
    }

    /**
     * Returns true once the responder has handled the error and false when none is set, so false
     * means nothing was done.
     */
    @Override
    public synchronized boolean handleError(ThreadContext ctx, Connection conn, ErrorReason reason) throws Throwable {
        if (handler != null) {
            handler.handleError(ctx, conn, reason);
            return true;
        }
        return false;
    }

    @Override
    public synchronized String update(String command) throws Throwable {
        // With no responder set, update fails with a NullPointerException instead of returning.
        if (handler == null) {
            throw new NullPointerException("1.");
        }
        return handler.update(command);
    }

    @Override
    public synchronized qhs.api.ErrorHandler getResponder() {
        return handler;
    }

    @Override
    public synchronized void handleResponse(ResponseHandler responseHandler) throws Throwable {
        // Passes this delegate to the handler while holding its lock; intrinsic locks are
        // reentrant, so the handler can call back into this object on the same thread.
        responseHandler.handleResponse(this);
    }
}

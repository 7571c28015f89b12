package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ThreadContext;
import app.codec.api.ErrorHandler;
import qhs.api.Responder;
import app.codec.api.ResponseHandler;

/**
 * Every method locks this instance, so replacing the responder waits until a running handleError,
 * translateMessage or accept finishes.
 */
public class HandlerDelegate implements ErrorHandler {
    //一个HandlerDelegate只代理一个Responder
    private Responder handler = null;

    @Override
    public synchronized void setResponder(Responder responder) {
        handler = responder;
    }

    @Override
    public synchronized boolean handleError(ThreadContext ctx, Connection conn, ErrorReason reason) throws Throwable {
        // A false result means no responder was set and the error went unhandled.
        if (handler != null) {
            handler.handle(ctx, conn, reason);
            return true;
        }
        return false;
    }

    @Override
    public synchronized String translateMessage(String key) throws Throwable {
        // Unlike handleError, a missing responder here is an error rather than a false result.
        if (handler == null) {
            throw new NullPointerException("1.");
        }
        return handler.translate(key);
    }

    @Override
    public synchronized Responder getResponder() {
        return handler;
    }

    @Override
    public synchronized void accept(ResponseHandler responseHandler) throws Throwable {
        // The callback runs while this lock is held. It may call back into this object because the
        // lock is reentrant, but other threads wait.
        responseHandler.handleResponse(this);
    }
}

/*
 * Adapts a WebSocketStream by forwarding each call to the matching WebSocketSession method, with
 * the wrapped stream as the first argument. The wrapper holds no state beyond these two
 * references.
 */
package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.WebSocketCode;
import qhs.interfaces.WebSocketListener;
import qhs.interfaces.WebSocketStream;
import app.codec.api.WebSocketSession;

/**
 * Wraps a WebSocketStream and routes all its operations through a custom backend.
 */
public class DelegatingWebSocketStream implements WebSocketStream
{
    /**
     * streamOps carries out every operation, and delegate is the stream those operations act on.
     */
    private final WebSocketSession streamOps;
    private final WebSocketStream delegate;
    /**
     * Creates a new DelegatingWebSocketStream instance, with the
     * specified delegation object and the specified delegate stream.
     */
    public DelegatingWebSocketStream(WebSocketSession streamOps, 
            WebSocketStream delegate)
    {
        this.streamOps = streamOps;
        this.delegate = delegate;
    }
    
    @Override
    public void writeText(byte[] txt, int off, int len) throws Throwable
    {
        streamOps.writeText(delegate, txt, off, len);
    }

    @Override
    public void writeText(byte[] txt) throws Throwable
    {
        streamOps.writeText(delegate, txt);
    }

    @Override
    public void writeBinary(byte[] bin) throws Throwable
    {
        streamOps.writeBinary(delegate, bin);
    }

    @Override
    public void writeBinary(byte[] bin, int off, int len) throws Throwable
    {
        streamOps.writeBinary(delegate, bin, off, len);
    }

    @Override
    public void read(WebSocketListener listener, byte[] buffer) throws Throwable
    {
        streamOps.read(delegate, listener, buffer);
    }

    @Override
    public void invoke(WebSocketCode code) throws Throwable
    {
        // Unlike every other method, this one passes the wrapper itself instead of delegate, so
        // the code being invoked sees the wrapping stream and its later calls go back through
        // streamOps.
        streamOps.invoke(this, code);
    }

    @Override
    public void setUserObject(Object object)
    {
        // The attachment is stored and read through the session, keyed by delegate, so
        // getUserObject returns what this method set only if the session keeps it.
        streamOps.setAttachment(delegate, object); 
    }

    @Override
    public void close()
    {
        streamOps.closeStream(delegate);
    }

    @Override
    public Object getUserObject()
    {
        return streamOps.getAttachment(delegate);
    }

    @Override
    public Connection getConnection()
    {
        return streamOps.getConnection(delegate);
    }

    @Override
    public boolean isClosed()
    {
        // Returns true exactly when the session reports the delegate as not active.
        return !streamOps.isActive(delegate);
    }

    @Override
    public int getStreamIdentifier()
    {
        return streamOps.getStreamIdentifier(delegate);
    }
    
    private static void doNothing()
    {
        
    }
}

/*
 * Wraps another FrameStream and forwards every call to it unchanged, including reads, writes,
 * frame reception, close and release, with no state or behaviour of its own. The wrapped stream is
 * fixed at construction. This lets the wrapper stand in wherever a FrameStream is expected, and a
 * subclass can override chosen methods while keeping the pass-through for the rest. No method
 * checks the delegate for null, so a null delegate fails at the first forwarded call.
 */
package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.WebSocketCode;
import qhs.interfaces.WebSocketListener;
import app.codec.api.FrameStream;
import app.codec.api.Logger;
import app.codec.api.MessageFormatter;

/**
 WebSocket that delegates calls to a FrameStream to another FrameStream.
 */
public class DelegatingWebSocket implements FrameStream
{
    /**
     * Set once in the constructor. The user object, payload and closed state all come from this
     * stream, so two wrappers around the same stream see the same values.
     */
    private final FrameStream delegate;

    /**
     Creates a WebSocket that delegates its calls.
     @param delegate web socket to delegate web socket calls to
     */
    public DelegatingWebSocket(final FrameStream delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public Connection getConnection()
    {
        return this.delegate.getConnection();
    }

    @Override
    public int getAvailableBytes()
    {
        return this.delegate.getAvailableBytes();
    }

    @Override
    public int getStreamIdentifier()
    {
        return this.delegate.getStreamIdentifier();
    }

    @Override
    public Object getUserObject()
    {
        return this.delegate.getUserObject();
    }

    @Override
    public boolean isMessageComplete()
    {
        return this.delegate.isMessageComplete();
    }

    @Override
    public boolean isClosed()
    {
        return this.delegate.isClosed();
    }

    @Override
    public void setUserObject(final Object userObject)
    {
        this.delegate.setUserObject(userObject);
    }

    @Override
    public int getFrameType()
    {
        return this.delegate.getFrameType();
    }

    @Override
    public void read(final WebSocketListener listener, final byte[] buffer) throws Throwable
    {
        // The caller's listener and buffer are passed as given, so any reading state is kept by
        // the wrapped stream.
        this.delegate.read(listener, buffer);
    }

    @Override
    public byte[] getPayload()
    {
        return this.delegate.getPayload();
    }

    @Override
    public void reset()
    {
        this.delegate.reset();
    }

    @Override
    public void writeText(final byte[] data) throws Throwable
    {
        this.delegate.writeText(data);
    }

    @Override
    public void writeBinary(final byte[] data) throws Throwable
    {
        this.delegate.writeBinary(data);
    }

    @Override
    public void writeText(final byte[] data, final int offset, final int length) throws Throwable
    {
        // Offset and length pass through unchecked, so any range handling is left to the wrapped
        // stream.
        this.delegate.writeText(data, offset, length);
    }

    @Override
    public void writeBinary(final byte[] data, final int offset, final int length) throws Throwable
    {
        this.delegate.writeBinary(data, offset, length);
    }

    @Override
    public void invoke(final WebSocketCode code) throws Throwable
    {
        this.delegate.invoke(code);
    }

    @Override
    public void receiveFrame(final int fStatus, final byte[] data, final int size,
            final ThreadBufferPool pool, final Logger logger,
            final MessageFormatter formatter)
    {
        // Frame reception is forwarded with the caller's pool, logger and formatter, so this
        // wrapper never touches the received bytes.
        this.delegate.receiveFrame(fStatus, data, size, pool, logger, formatter);
    }

    @Override
    public void close()
    {
        // close and release go straight to the wrapped stream because this wrapper holds nothing of
        // its own to release first.
        this.delegate.close();
    }

    @Override
    public void release()
    {
        this.delegate.release();
    }
}

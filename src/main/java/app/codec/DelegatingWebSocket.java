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
     * Every call is forwarded unchanged to this stream, and this class keeps no state of its own.
     */
    private final FrameStream s;

    /**
     Creates a WebSocket that delegates its calls.
     @param s web socket to delegate web socket calls to
     */
    public DelegatingWebSocket(final FrameStream s)
    {
        // The reference is stored as given, so a null stream makes every later call throw
        // NullPointerException.
        this.s = s;
    }

    @Override
    public Connection getConnection()
    {
        return this.s.getConnection();
    }

    @Override
    public int getAvailableBytes()
    {
        return this.s.getAvailableBytes();
    }

    @Override
    public int getStreamIdentifier()
    {
        return this.s.getStreamIdentifier();
    }

    @Override
    public Object getUserObject()
    {
        return this.s.getUserObject();
    }

    @Override
    public boolean isMessageComplete()
    {
        return this.s.isMessageComplete();
    }

    @Override
    public boolean isClosed()
    {
        return this.s.isClosed();
    }

    @Override
    public void setUserObject(final Object userObject)
    {
        this.s.setUserObject(userObject);
    }

    @Override
    public int getFrameType()
    {
        return this.s.getFrameType();
    }

    @Override
    public void read(final WebSocketListener server, final byte[] leftover) throws Throwable
    {
        // Exceptions from the wrapped read pass through unchanged, as they do for the write and
        // invoke methods.
        this.s.read(server, leftover);
    }

    @Override
    public byte[] getPayload()
    {
        return this.s.getPayload();
    }

    @Override
    public void reset()
    {
        this.s.reset();
    }

    @Override
    public void writeText(final byte[] data) throws Throwable
    {
        this.s.writeText(data);
    }

    @Override
    public void writeBinary(final byte[] data) throws Throwable
    {
        this.s.writeBinary(data);
    }

    @Override
    public void writeText(final byte[] data, final int offset, final int length) throws Throwable
    {
        this.s.writeText(data, offset, length);
    }

    @Override
    public void writeBinary(final byte[] data, final int offset, final int length) throws Throwable
    {
        this.s.writeBinary(data, offset, length);
    }

    @Override
    public void invoke(final WebSocketCode code) throws Throwable
    {
        this.s.invoke(code);
    }

    @Override
    public void receiveFrame(final int id, final byte[] b, final int priority,
            final ThreadBufferPool pool, final Logger logger,
            final MessageFormatter formatter)
    {
        this.s.receiveFrame(id, b, priority, pool, logger, formatter);
    }

    @Override
    public void close()
    {
        // close and release go straight to the wrapped stream because this wrapper holds nothing of
        // its own to release first.
        this.s.close();
    }

    @Override
    public void release()
    {
        this.s.release();
    }
}

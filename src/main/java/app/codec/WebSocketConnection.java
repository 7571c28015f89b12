/*
 * Wraps one connection as a WebSocketSession. bind must run first to attach the ConnectionContext,
 * its Connection and Element2 channel, the buffer pool, logger and formatter. Stream operations
 * pass straight to the given WebSocketStream, while address, request-count and stream-listing
 * queries go through the context and throw IllegalStateException once destroyed. Listeners are
 * kept in an array that is replaced on every change. destroy closes every pooled stream, sends a
 * frame through the context's goAwaySender, notifies each listener with the Connection and then
 * drops the context. Every method is synchronized on this instance.
 */
package app.codec;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

import qhs.interfaces.ConnListener;
import qhs.interfaces.Connection;
import qhs.interfaces.ConnectionCode;
import qhs.interfaces.ReadableDataDetecter;
import qhs.interfaces.WebSocketCode;
import qhs.interfaces.WebSocketListener;
import qhs.interfaces.WebSocketStream;
import app.codec.api.WebSocketSession;
import app.codec.api.RequestHandler2;
import app.codec.api.Logger;
import app.codec.api.MessageFormatter;
import app.codec.api.Element2;

public class WebSocketConnection implements WebSocketSession
{

    private MessageFormatter formatter;
    private final String closedMessage = "连接已关闭。";
    /**
     * Taken from the context in bind and not cleared by destroy, so isSSLConnection can still read
     * it afterwards.
     */
    private Element2 channel;
    /**
     * Set by close and destroy; only isClosed reads it, so close alone does not stop other
     * operations.
     */
    private boolean closed;
    private Object userObject;
    private ThreadBufferPool bufferPool;
    private ConnListener[] listeners;
    /**
     * Set in destroy's finally block, so it becomes true even if teardown throws; the
     * context-based queries then throw IllegalStateException and the write methods return -1.
     */
    private boolean destroyed;
    private Connection connection;
    private final String nullListenerMessage = "listener == null";
    private ConnectionContext context;
    private Logger logger;

    @Override
    public synchronized void writeText(WebSocketStream stream, byte[] data, int offset, int length) throws Throwable
    {
        stream.writeText(data, offset, length);
    }

    @Override
    public synchronized WebSocketStream[] getWebSocketStreams()
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        return context.streamPool.getAdapters();
    }

    @Override
    public synchronized ConnListener[] getListeners()
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        // Returns a copy, so callers cannot change the registered set.
        return listeners.clone();
    }

    @Override
    public synchronized void writeBinary(WebSocketStream stream, byte[] data) throws Throwable
    {
        stream.writeBinary(data);
    }

    @Override
    public synchronized boolean isClosed()
    {
        // Reports only the flag set by close or destroy and does not look at the channel, unlike
        // isOpen.
        if (closed)
        {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isOpen()
    {
        // Open means not destroyed and the channel is still readable and writable; one closed side
        // makes this false.
        if (destroyed)
        {
            return false;
        }
        if (channel.isReadClosed())
        {
            return false;
        }
        if (channel.isWriteClosed())
        {
            return false;
        }
        return true;
    }

    public WebSocketConnection()
    {
        super();
        closed = false;
        destroyed = false;
        connection = null;
        context = null;
        channel = null;
        bufferPool = null;
        logger = null;
        formatter = null;
        // An empty array rather than null lets addListener, removeListener and destroy loop
        // without a null check.
        listeners = new ConnListener[0];
        userObject = null;
    }

    @Override
    public synchronized void runHandler(RequestHandler2 handler) throws Throwable
    {
        // The handler runs while this session's lock is held; its calls back into this object
        // reenter the same monitor.
        handler.handle(this);
    }

    @Override
    public synchronized void writeBinary(WebSocketStream stream, byte[] data, int offset, int length) throws Throwable
    {
        stream.writeBinary(data, offset, length);
    }

    @Override
    public synchronized SocketAddress getLocalAddress()
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        return context.getChannel().getLocalAddress();
    }

    @Override
    public synchronized ConnectionContext getContext()
    {
        return context;
    }

    @Override
    public synchronized int getStreamIdentifier(WebSocketStream stream)
    {
        return stream.getStreamIdentifier();
    }

    @Override
    public synchronized void bind(ConnectionContext context, ThreadBufferPool buffers, Logger logger, MessageFormatter formatter)
    {
        // Binds the context. Until this runs, context and channel are null, and methods that use
        // them throw NullPointerException.
        this.context = context;
        // The Connection is cached here, so invoke(ConnectionCode) keeps using it after destroy
        // clears context.
        this.connection = context.getConnection();
        this.channel = context.getChannel();
        this.bufferPool = buffers;
        this.logger = logger;
        this.formatter = formatter;
    }

    @Override
    public synchronized int getRequestMaxTimes()
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        return context.getMaxRequestTimes();
    }

    @Override
    public synchronized int writeBuffer(Element2 channel, ByteBuffer bb)
    {
        if (destroyed)
        {
            // A destroyed session reports -1 instead of throwing; the write goes to the channel
            // passed in, not to the bound one.
            return -1;
        }
        return channel.writeBuffer(bb);
    }

    @Override
    public synchronized Object getUserObject()
    {
        return userObject;
    }

    @Override
    public synchronized boolean isSSLConnection()
    {
        // Before bind, channel is null and this returns false.
        if (channel != null)
        {
            return channel.isSsl();
        }
        return false;
    }

    @Override
    public synchronized void invoke(WebSocketStream stream, WebSocketCode code) throws Throwable
    {
        code.invoke(stream);
    }

    @Override
    public synchronized void setAttachment(WebSocketStream stream, Object attachment)
    {
        stream.setUserObject(attachment);
    }

    @Override
    public synchronized Object getAttachment(WebSocketStream stream)
    {
        return stream.getUserObject();
    }

    @Override
    public synchronized boolean isActive(WebSocketStream stream)
    {
        return !stream.isClosed();
    }

    @Override
    public synchronized boolean detectData(ReadableDataDetecter detecter, Element2 channel)
    {
        // The flags are set whatever detect returns, so the channel is marked readable and
        // data-ready even when the result is false.
        boolean readable = detecter.detect(channel.getSocketChannel(), 0);
        channel.setReadable(true);
        channel.setDataReady(true);
        channel.setPending(false);
        return readable;
    }

    @Override
    public synchronized void setUserObject(Object userObject)
    {
        this.userObject = userObject;
    }

    @Override
    public synchronized void addListener(ConnListener listener)
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        if (listener == null)
        {
            throw new NullPointerException(nullListenerMessage);
        }
        // Comparison is by identity, so a listener already registered is not added a second time.
        for (ConnListener registered : listeners)
        {
            if (registered == listener)
            {
                return;
            }
        }
        // For example, with 2 listeners temp has length 3 and the new one goes at index 2.
        ConnListener[] temp = new ConnListener[listeners.length + 1];
        for (int w = 0; w < listeners.length; w++)
        {
            temp[w] = listeners[w];
        }
        temp[temp.length - 1] = listener;
        listeners = temp;
    }

    @Override
    public synchronized void close()
    {
        // Only the flag is set; streams, listeners and context stay until destroy.
        closed = true;
    }

    @Override
    public synchronized void destroy()
    {
        // A second call does nothing, since the first one always sets destroyed in its finally
        // block.
        if (destroyed)
        {
            return;
        }
        try
        {
            // If destroy runs before bind, context is null; the NullPointerException is swallowed
            // by the outer catch and destroyed still becomes true.
            StreamPool pool = context.streamPool;
            if (pool != null)
            {
                for (WebSocketStream stream : pool.getAdapters())
                {
                    try
                    {
                        // A failure to close one stream is ignored, so the remaining streams are
                        // still closed.
                        stream.close();
                    }
                    catch (Throwable t)
                    {
                    }
                }
            }
            closed = true;
            // The connection is read before context is cleared, so listeners still receive it.
            Connection conn = context.getConnection();
            // The frame carries context.lastStreamId and context.errorCode, written with a buffer
            // from bufferPool; if this throws, the outer catch skips the listener loop and context
            // is left set.
            context.goAwaySender.sendFrame(context.lastStreamId, context.errorCode, context.getChannel(), bufferPool.getBuffer(), logger, formatter);
            for (ConnListener listener : listeners)
            {
                try
                {
                    // A failing listener is ignored, so the rest are still notified.
                    listener.closed(conn);
                }
                catch (Throwable t)
                {
                }
            }
            // After this, getSleepMaxTime returns 0 and setSleepMaxTime does nothing.
            context = null;
        }
        catch (Throwable t)
        {
        }
        finally
        {
            destroyed = true;
        }
    }

    @Override
    public synchronized void invoke(ConnectionCode code) throws Throwable
    {
        code.invoke(connection);
    }

    @Override
    public synchronized int writePacket(Element2 channel, ByteBuffer bb)
    {
        if (destroyed)
        {
            return -1;
        }
        return channel.writePacket(bb);
    }

    @Override
    public synchronized void removeListener(ConnListener listener)
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        if (listener == null)
        {
            throw new NullPointerException(nullListenerMessage);
        }
        // A listener that was never registered leaves the array unchanged.
        for (int i = 0; i < listeners.length; i++)
        {
            if (listeners[i] == listener)
            {
                // For example, removing index 1 of 3 copies indices 0 and 2 into a 2-element
                // array; only the first match is removed, and addListener keeps duplicates out.
                ConnListener[] temp = new ConnListener[listeners.length - 1];
                int w = 0;
                for (int a = 0; a < listeners.length; a++)
                {
                    if (i == a)
                    {
                        continue;
                    }
                    temp[w++] = listeners[a];
                }
                listeners = temp;
                return;
            }
        }
    }

    @Override
    public synchronized void read(WebSocketStream stream, WebSocketListener listener, byte[] buffer) throws Throwable
    {
        stream.read(listener, buffer);
    }

    @Override
    public synchronized void incRequestMaxTimes(int value)
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        context.addRequestMaxTimes(value);
    }

    @Override
    public synchronized void setSleepMaxTime(long value)
    {
        // The null check is needed because destroy clears context; this method does not throw
        // after destroy.
        if (context != null)
        {
            context.setSleepTime(value);
        }
    }

    @Override
    public synchronized void closeStream(WebSocketStream stream)
    {
        stream.close();
    }

    @Override
    public synchronized Connection getConnection(WebSocketStream stream)
    {
        return stream.getConnection();
    }

    @Override
    public synchronized int getRequestedTimes()
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        return context.getRequestCount();
    }

    @Override
    public synchronized void writeText(WebSocketStream stream, byte[] data) throws Throwable
    {
        stream.writeText(data);
    }

    @Override
    public synchronized long getSleepMaxTime()
    {
        // Context is null before bind and after destroy, and then 0 is returned instead of
        // throwing.
        if (context != null)
        {
            return context.getSleepTime();
        }
        return 0L;
    }

    @Override
    public synchronized SocketAddress getRemoteAddress()
    {
        if (destroyed)
        {
            throw new IllegalStateException("连接已关闭。");
        }
        return context.getChannel().getRemoteAddress();
    }
}

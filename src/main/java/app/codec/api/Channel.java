/*
 * Describes a connection built around a SocketChannel that reads and writes ByteBuffers and
 * reports its local and remote addresses and host name. It also carries per-connection state:
 * open, connected and ready flags, a request count, a last-active time, a deadline, and an
 * isExpired test taking a timestamp.
 */
package app.codec.api;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public interface Channel {

    public long getTimestamp();

    public boolean isOpen();

    public int getRequestCount();

    public void setLastActive(long timestamp);

    public int write(ByteBuffer data);

    public Object getAttachment();

    /**
     * Pairs with getHandler, and ChannelState.checkTimeout receives a Channel back as its
     * argument.
     */
    public void setHandler(ChannelState handler);

    public void setReady(boolean ready);

    public void reset();

    public void setDeadline(long deadline);

    public boolean isReady();

    public String getRemoteAddress();

    public int readBuffer(ByteBuffer buffer);

    public boolean isExpired(long timestamp);

    public ChannelState getHandler();

    public String getLocalAddress();

    public String getHostName();

    public SocketChannel getSocketChannel();

    public boolean isConnected();

    public void setProcessor(Processor processor);

    public Processor getProcessor();

    public void release();

    public long getDeadline();
}

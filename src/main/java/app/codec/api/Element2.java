/*
 * Declares the per-socket element: its SocketChannel, local and remote addresses and SelectionKey,
 * four ByteBuffers set together, and flags for open, connected, closing, read and write interest,
 * read and write closed, readable, data ready and pending. It also carries last-activity time and
 * timeout with hasTimedOut(now), a lock object, an attachment and user data, and the PacketWriter,
 * FrameCallback, EventListener and ReadableDataDetecter bound to it.
 */
package app.codec.api;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import qhs.api.FrameCallback;
import qhs.interfaces.ReadableDataDetecter;
import qhs.net.ElementState;

/**
 * The element of one socket: its channel, buffers, state and the writer and callbacks bound to it.
 */
public interface Element2 {

	void setAttachment(Object attachment);

	ReadableDataDetecter getReadableDataDetecter();

	PacketWriter getPacketWriter();

	/**
	 * The four buffers arrive in the order r1, w2, r2, w1, not pairwise, so callers must pass them
	 * in exactly this order.
	 */
	void setBuffers(ByteBuffer r1, ByteBuffer w2, ByteBuffer r2, ByteBuffer w1);

	SocketChannel getSocketChannel();

	boolean isOpen();

	boolean isConnected();

	void setConnected(boolean connected);

	void setLastActivityTime(long time);

	boolean isClosing();

	ElementState getState();

	Object getAttachment();

	void setState(ElementState state);

	long getLastActivityTime();

	void close();

	boolean isReadInterested();

	Object getUserData();

	SocketAddress getRemoteAddress();

	/**
	 * Returns a boolean and declares no checked exception, unlike NioSelectorApi.register, which
	 * throws Exception.
	 */
	boolean register(NioSelectorApi selector);

	Object getLock();

	void setReadableDataDetecter(ReadableDataDetecter detecter);

	int writeBuffer(ByteBuffer buffer);

	void setReadInterested(boolean interested);

	SocketAddress getLocalAddress();

	boolean hasTimedOut(long now);

	void setClosing(boolean closing);

	void flush();

	void setTimeout(long timeout);

	boolean isWriteInterested();

	boolean hasPendingData();

	void setUserData(Object data);

	void setPacketWriter(PacketWriter writer);

	int writePacket(ByteBuffer buffer);

	long getTimeout();

	boolean isSsl();

	boolean isReadClosed();

	boolean isWriteClosed();

	void setReadable(boolean readable);

	void setDataReady(boolean ready);

	void setPending(boolean pending);

	FrameCallback getCallback();

	void setCallback(FrameCallback callback);

	void setListener(EventListener listener);

	void setHandler(PacketWriter handler);

	void setChannel(Element2 channel);

	void setKey(SelectionKey key);
}

/*
 * Carries one socket connection: its channel, the SocketChannelRW that does its I/O, its
 * Connection and, for TLS, a TlsChannel. writeBuffer is the one send path, and writePacket
 * delegates to it. It writes under lock until the buffer is drained or the element is
 * write-closed. close marks the element write-closed, ends TLS and closes the channel. Most other
 * members only store values that callers set and read back. No selector is used, and the buffers
 * passed to setBuffers are ignored.
 */
package app.codec;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import app.codec.api.Element2;
import app.codec.api.EventListener;
import app.codec.api.NioSelectorApi;
import app.codec.api.PacketWriter;
import qhs.api.FrameCallback;
import qhs.interfaces.Connection;
import qhs.interfaces.ReadableDataDetecter;
import qhs.interfaces.SocketChannelRW;
import qhs.net.ElementState;

/**
 * The element of one HTTP/2 socket, served on its connection's thread: writes go whole through a
 * SocketChannelRW (the socket as it is, or TLS), one at a time, so frames never interleave. The
 * rest is the state its users set and read.
 */
public class SocketElement implements Element2 {

	private final SocketChannel channel;
	private final SocketChannelRW rw;
	private final Connection connection;
	private final TlsChannel tls;
	/**
	 * Serializes writeBuffer; getLock hands out the same monitor so other code can hold it across
	 * its own steps.
	 */
	private final Object lock = new Object();
	private ReadableDataDetecter detecter;
	private PacketWriter packetWriter;
	private PacketWriter handler;
	private FrameCallback callback;
	private EventListener listener;
	private ElementState state;
	private Element2 element;
	private SelectionKey key;
	private Object attachment;
	private Object userData;
	/**
	 * Starts true because the channel is already connected when the element is built.
	 */
	private boolean connected = true;
	private boolean closing;
	private boolean readInterested = true;
	/**
	 * Set by close or by a failed write; afterwards writeBuffer sends nothing and returns -1.
	 */
	private boolean writeClosed;
	private boolean readable;
	private boolean dataReady;
	private boolean pending;
	private long lastActivityTime;
	/**
	 * Zero or less turns off hasTimedOut.
	 */
	private long timeout;

	/** tls: null for a plain socket. */
	public SocketElement(SocketChannel channel, SocketChannelRW rw, Connection connection, TlsChannel tls) {
		this.channel = channel;
		this.rw = rw;
		this.connection = connection;
		this.tls = tls;
	}

	/** Writes all of buffer; returns the bytes written, or -1 when the socket failed (it is then write-closed). */
	@Override
	public int writeBuffer(ByteBuffer buffer) {
		synchronized (lock) {
			// The frame callback is flushed before this buffer's bytes go out.
			if (callback != null) {
				callback.flush();
			}
			int n = 0;
			try {
				// rw.write may send only part of the buffer, so it loops until nothing remains or
				// the element becomes write-closed.
				while (!writeClosed && buffer.hasRemaining()) {
					n += rw.write(connection, detecter, buffer, channel);
				}
				// Each write that finishes refreshes the time that hasTimedOut measures from.
				lastActivityTime = System.currentTimeMillis();
				// If close intervenes after 60 of 100 bytes, the result is -1, not 60.
				return writeClosed ? -1 : n;
			} catch (Throwable e) {
				// Any failure, including a runtime error, marks the element write-closed.
				writeClosed = true;
				return -1;
			}
		}
	}

	@Override
	public int writePacket(ByteBuffer buffer) {
		return writeBuffer(buffer);
	}

	/** Writes go out at once: nothing waits to be flushed. */
	@Override
	public void flush() {
	}

	/** Sends close_notify on TLS and closes the socket. */
	@Override
	public void close() {
		// Set first so writes stop looping before the channel goes away; close does not take the
		// lock.
		writeClosed = true;
		if (tls != null) {
			// TLS is closed while the channel is still open, so its close_notify can be sent.
			tls.close();
		}
		try {
			channel.close();
		} catch (IOException e) {
		}
	}

	@Override
	public SocketAddress getRemoteAddress() {
		try {
			// Null when the address cannot be read.
			return channel.getRemoteAddress();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public SocketAddress getLocalAddress() {
		try {
			return channel.getLocalAddress();
		} catch (IOException e) {
			return null;
		}
	}

	@Override public void setAttachment(Object attachment) { this.attachment = attachment; }
	@Override public Object getAttachment() { return attachment; }
	@Override public ReadableDataDetecter getReadableDataDetecter() { return detecter; }
	@Override public void setReadableDataDetecter(ReadableDataDetecter detecter) { this.detecter = detecter; }
	@Override public PacketWriter getPacketWriter() { return packetWriter; }
	@Override public void setPacketWriter(PacketWriter writer) { this.packetWriter = writer; }
	/**
	 * No-op: all reads and writes go through rw.
	 */
	@Override public void setBuffers(ByteBuffer r1, ByteBuffer w2, ByteBuffer r2, ByteBuffer w1) { }
	@Override public SocketChannel getSocketChannel() { return channel; }
	@Override public boolean isOpen() { return channel.isOpen(); }
	@Override public boolean isConnected() { return connected; }
	@Override public void setConnected(boolean connected) { this.connected = connected; }
	@Override public void setLastActivityTime(long time) { this.lastActivityTime = time; }
	@Override public long getLastActivityTime() { return lastActivityTime; }
	@Override public boolean isClosing() { return closing; }
	@Override public void setClosing(boolean closing) { this.closing = closing; }
	@Override public ElementState getState() { return state; }
	@Override public void setState(ElementState state) { this.state = state; }
	@Override public boolean isReadInterested() { return readInterested; }
	@Override public void setReadInterested(boolean interested) { this.readInterested = interested; }
	@Override public Object getUserData() { return userData; }
	@Override public void setUserData(Object data) { this.userData = data; }
	/** Served on its own thread, not through a selector. */
	@Override public boolean register(NioSelectorApi selector) { return false; }
	@Override public Object getLock() { return lock; }
	/**
	 * With timeout 30000, last activity 1000 and now 32000, the 31000 ms gap exceeds the timeout,
	 * so it returns true.
	 */
	@Override public boolean hasTimedOut(long now) { return timeout > 0 && now - lastActivityTime > timeout; }
	@Override public void setTimeout(long timeout) { this.timeout = timeout; }
	@Override public long getTimeout() { return timeout; }
	/**
	 * Writes finish inside writeBuffer, so write readiness is never requested.
	 */
	@Override public boolean isWriteInterested() { return false; }
	@Override public boolean hasPendingData() { return pending; }
	@Override public boolean isSsl() { return tls != null; }
	/**
	 * Only the channel's open state decides this; close marks only the write side directly.
	 */
	@Override public boolean isReadClosed() { return !channel.isOpen(); }
	@Override public boolean isWriteClosed() { return writeClosed || !channel.isOpen(); }
	@Override public void setReadable(boolean readable) { this.readable = readable; }
	@Override public void setDataReady(boolean ready) { this.dataReady = ready; }
	@Override public void setPending(boolean pending) { this.pending = pending; }
	@Override public FrameCallback getCallback() { return callback; }
	@Override public void setCallback(FrameCallback callback) { this.callback = callback; }
	@Override public void setListener(EventListener listener) { this.listener = listener; }
	@Override public void setHandler(PacketWriter handler) { this.handler = handler; }
	@Override public void setChannel(Element2 element) { this.element = element; }
	@Override public void setKey(SelectionKey key) { this.key = key; }
}

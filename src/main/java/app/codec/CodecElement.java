/*
 * Wraps a session element so that writes are encoded by a WebSocketSession codec while everything
 * else reaches the session untouched. writeBuffer and writePacket hand the wrapped session and the
 * buffer to the codec, and every other method forwards straight to the session. As a result, state
 * such as the attachment, timeout, flags and lock lives only in the session and is shared by
 * anyone holding either object.
 */
package app.codec;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import qhs.interfaces.ReadableDataDetecter;
import app.codec.api.Element2;
import app.codec.api.EventListener;
import qhs.api.FrameCallback;
import qhs.net.ElementState;
import app.codec.api.NioSelectorApi;
import app.codec.api.PacketWriter;
import app.codec.api.WebSocketSession;

/**
 * Holds no state of its own beyond the two final references set in the constructor, so a wrapper
 * can be made or dropped at any time without copying anything from the session.
 */
public class CodecElement implements Element2 
{
	/**
	 * Encoder that receives each outgoing write together with the raw session it must write to.
	 */
	private final WebSocketSession codec;
	/**
	 * Target of all other delegation, and the element handed to the codec on writes.
	 */
	private final Element2 session;
	
	@Override public void setAttachment(Object attachment) { session.setAttachment(attachment); }
	@Override public ReadableDataDetecter getReadableDataDetecter() { return session.getReadableDataDetecter(); }
	@Override public PacketWriter getPacketWriter() { return session.getPacketWriter(); }
	@Override public void setBuffers(ByteBuffer r1, ByteBuffer w2, ByteBuffer r2, ByteBuffer w1) { session.setBuffers(r1, w2, r2, w1);}
	@Override public SocketChannel getSocketChannel() { return session.getSocketChannel(); }
	@Override public boolean isOpen() { return session.isOpen(); }
	@Override public boolean isConnected() { return session.isConnected(); }
	@Override public void setConnected(boolean connected) { session.setConnected(connected); }
	@Override public void setLastActivityTime(long time) { session.setLastActivityTime(time); }
	@Override public boolean isClosing() { return session.isClosing(); }
	@Override public ElementState getState() { return session.getState(); }
	@Override public Object getAttachment() { return session.getAttachment(); }
	@Override public void setState(ElementState state) { session.setState(state); }
	@Override public long getLastActivityTime() { return session.getLastActivityTime(); }
	@Override public void close() { session.close(); }
	@Override public boolean isReadInterested() { return session.isReadInterested(); }
	@Override public Object getUserData() { return session.getUserData(); }	
	
	@Override public SocketAddress getRemoteAddress()
	{
		return session.getRemoteAddress();
	}
	
	/**
	 * Neither argument is checked here; a null one fails only when a method first reaches it.
	 */
	public CodecElement(Element2 session, WebSocketSession codec)
	{
		this.codec = codec;
		this.session = session;
	}
	
	@Override public boolean register(NioSelectorApi selector)
	{ 		
		return session.register(selector); 
	}

	/**
	 * Returns the session's own monitor, so code locking through the wrapper and code locking
	 * through the session exclude each other.
	 */
	@Override public Object getLock() 
	{ 
		return session.getLock();
	}

	@Override public void setReadableDataDetecter(ReadableDataDetecter detecter) 
	{ 
		session.setReadableDataDetecter(detecter);
	}

	/**
	 * The codec is given the wrapped session rather than this wrapper, so its writes on that
	 * reference reach the session directly instead of coming back into this method.
	 */
	@Override public int writeBuffer(ByteBuffer buffer) 
	{ 
		return codec.writeBuffer(session, buffer);
	}

	@Override public void setReadInterested(boolean interested) 
	{ 
		session.setReadInterested(interested);
	}

	@Override public SocketAddress getLocalAddress() 
	{ 
		return session.getLocalAddress();
	}

	@Override public boolean hasTimedOut(long now) 
	{ 
		return session.hasTimedOut(now);
	}

	@Override public void setClosing(boolean closing) 
	{ 
		session.setClosing(closing);
	}

	/**
	 * Flushing goes straight to the session and skips the codec, so only the two write methods
	 * pass through encoding.
	 */
	@Override public void flush() 
	{ 
		session.flush();
	}

	@Override public void setTimeout(long timeout) 
	{ 
		session.setTimeout(timeout);
	}

	@Override public boolean isWriteInterested() 
	{ 
		return session.isWriteInterested();
	}

	@Override public boolean hasPendingData() 
	{ 
		return session.hasPendingData();
	}

	@Override public void setUserData(Object data) 
	{ 
		session.setUserData(data);
	}

	@Override public void setPacketWriter(PacketWriter writer) 
	{ 
		session.setPacketWriter(writer);
	}
	
	/**
	 * Same route as writeBuffer: packet writes go to the codec with the wrapped session, and the
	 * codec's returned count comes back unchanged.
	 */
	@Override public int writePacket(ByteBuffer buffer)
	{
		return codec.writePacket(session, buffer);
	}

	@Override
	public long getTimeout()
	{
		return session.getTimeout();
	}

	@Override public boolean isSsl() { return session.isSsl(); }
	@Override public boolean isReadClosed() { return session.isReadClosed(); }
	@Override public boolean isWriteClosed() { return session.isWriteClosed(); }
	@Override public void setReadable(boolean readable) { session.setReadable(readable); }
	@Override public void setDataReady(boolean ready) { session.setDataReady(ready); }
	@Override public void setPending(boolean pending) { session.setPending(pending); }
	@Override public FrameCallback getCallback() { return session.getCallback(); }
	@Override public void setCallback(FrameCallback callback) { session.setCallback(callback); }
	@Override public void setListener(EventListener listener) { session.setListener(listener); }
	@Override public void setHandler(PacketWriter handler) { session.setHandler(handler); }
	@Override public void setChannel(Element2 channel) { session.setChannel(channel); }
	@Override public void setKey(SelectionKey key) { session.setKey(key); }
}

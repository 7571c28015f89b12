/*
 * Wraps one Selector so that selecting, reading keys, registering and closing go through methods
 * synchronized on the wrapper. Registration always asks for read readiness only. getSelector hands
 * out the raw selector, and calls made on it directly do not take the wrapper's lock.
 */
package app.codec;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;

import app.codec.api.NioSelectorApi;

public class NioSelectorWrapper implements NioSelectorApi
{
	private final Selector selector;
	
	@Override
	public synchronized int select(long timeout) throws IOException
	{
		// The wrapper lock is held for the whole wait, so register and the other methods block
		// until select returns; a timeout of 0 waits with no limit.
		return selector.select(timeout);
	}
	
	public synchronized Selector getSelector()
	{
		return selector;
	}
	
	@Override
	public synchronized void close() throws IOException 
	{
		selector.close();
	}
	
	private void reset() 
	{
		
	}

	/**
	 * Interest is always OP_READ. The attachment object only becomes the key's attachment.
	 */
	@Override
	public synchronized void register(SocketChannel ch, Object attachment) throws Exception
	{
		// Fails if the channel is still in blocking mode or the selector is closed.
		ch.register(selector, java.nio.channels.SelectionKey.OP_READ, attachment);
	}

	public NioSelectorWrapper(Selector selector) 
	{
		this.selector = selector;
	}

	@Override
	public synchronized boolean isOpen() 
	{
		return selector.isOpen();
	}

	@Override
	public synchronized Set<SelectionKey> selectedKeys() 
	{
		// This is the selector's live set, so callers must remove handled keys or they are
		// reported again.
		return selector.selectedKeys();
	}

	@Override
	public synchronized int selectNow() throws IOException 
	{
		return selector.selectNow();
	}

	@Override
	public synchronized void closeChannel(SocketChannel ch) throws IOException 
	{
		// Closing the channel cancels its key; the selector drops it at its next selection.
		ch.close();
	}

}

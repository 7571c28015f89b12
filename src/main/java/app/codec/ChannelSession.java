package app.codec;

import java.nio.channels.SocketChannel;

import qhs.api.ChannelSessionApi;
import app.codec.api.Element2;
import app.codec.api.NioSelectorApi;

/**
 * Holds the channel of the first attached element; every method locks the session.
 */
public class ChannelSession implements ChannelSessionApi {
	private Element2      element    = null;
	private SocketChannel channel    = null;
	private NioSelectorApi   handler    = null;
	private boolean         cancelled = false;
	@Override
    public synchronized SocketChannel getChannel() {
		return channel;
	}
	@Override
    public synchronized void close() {
		// Needs attachElement first, since channel is set only there. Errors while closing are
		// swallowed.
		if (channel.isOpen() == true) {
			try {
				// let the handler close the channel when one is set
				if (handler != null) {
					handler.closeChannel(channel);
				} else {
					channel.close();
				}
			} catch (final Throwable err) {
			}
		}
	}
	@Override
    public synchronized void setHandler(final NioSelectorApi handler) {
		this.handler = handler;
	}
	@Override
    public synchronized boolean register(final NioSelectorApi selector) {
		if (selector.isOpen() == false) {
			return false;
		}
		// A cancelled session is never registered again.
		if (cancelled == true) {
			return false;
		}
		if (channel.isOpen() == false) {
			return false;
		}
		// A channel already registered is not registered twice.
		if (channel.isRegistered() == true) {
			return false;
		}
		try {
			// Selectors accept only non-blocking channels, so the mode must change before
			// registering.
			channel.configureBlocking(false);
			selector.register(channel, element);
			return true;
		} catch (final Throwable err) {
			return false;
		}
	}
	@Override
    public synchronized NioSelectorApi getHandler() {
		return handler;
	}
	@Override
    public synchronized boolean isClosed() {
		return (channel.isOpen() == false);
	}
	public ChannelSession() {
		handler = null;
	}
	@Override
    public synchronized boolean isCancelled() {
		return cancelled;
	}
	@Override
    public synchronized void cancel() {
		if (cancelled == true) {
			return;
		}
		cancelled = true;
		try {
			close();
		} finally {
			// Cleared even when close throws.
			element = null; 
		}
	}
	@Override
    public synchronized void attachElement(final Element2 element) {
		// only the first element is accepted
		if (this.element != null) {
			return;
		}
		this.element   = element;
		channel        = element.getSocketChannel();
	}
	@Override
    public synchronized Element2 getElement() {
		return element;
	}
}

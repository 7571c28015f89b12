/*
 * Rewires a connection's element when a request is handled: it resets the attached context,
 * installs a WebSocketConnection, and points the element at the shared handler and at the
 * context's channel and key. The rewiring runs with the context's I/O control locked and reads
 * disabled. Every method synchronizes on this instance.
 */
package app.codec;

import java.nio.channels.SocketChannel;

import app.codec.api.Element2;
import app.codec.api.ChannelWriter;

public class ConnectionHandler implements ChannelWriter {

	private final SynchronizedHandler handler;

	public synchronized SynchronizedHandler getHandler() {
		return handler;
	}

	@Override
	public synchronized void writeTo(SocketChannel channel, int limit) {

	}

	public ConnectionHandler(SynchronizedHandler handler) {

		this.handler = handler;
	}

	@Override
	public synchronized void setBufferSize(int size) {

	}

	@Override
	public synchronized void setLimit(int limit) {

	}

	@Override
	public synchronized boolean handleRequest(Element2 element) {

		// The cast throws ClassCastException if the attachment is not a ConnectionContext.
		ConnectionContext connectionContext = (ConnectionContext) element.getAttachment();

		connectionContext.reset();

		connectionContext.ioControl.lock();

		connectionContext.ioControl.disableRead();

		// switch the connection over to the WebSocket protocol
		connectionContext.setConnection(new WebSocketConnection());

		element.setHandler(handler);
		element.setChannel(connectionContext.getChannel());
		element.setKey(connectionContext.getKey());
		connectionContext.setElement(element);

		connectionContext.ioControl.enableRead();

		connectionContext.ioControl.unlock();

		return true;
	}
}

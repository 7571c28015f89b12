package app.codec.api;

import java.nio.ByteBuffer;

import qhs.interfaces.Connection;
import qhs.interfaces.ReadableDataDetecter;
import qhs.interfaces.WebSocketCode;
import qhs.interfaces.WebSocketListener;
import qhs.interfaces.WebSocketStream;
import app.codec.ConnectionContext;
import app.codec.ThreadBufferPool;

/**
 * The HTTP/2 connection as modules see it, with the stream operations its WebSocket streams route
 * through it. isOpen tells whether the connection is open, isActive(stream) whether the stream is
 * open.
 */
public interface WebSocketSession extends Connection {

	void sendBytes(WebSocketStream stream, byte[] bs, int o, int l) throws Throwable;

	void sendBytes(WebSocketStream stream, byte[] bs) throws Throwable;

	void sendAll(WebSocketStream stream, byte[] bs) throws Throwable;

	void sendRange(WebSocketStream stream, byte[] bs, int o, int l) throws Throwable;

	void sendWithListener(WebSocketStream stream, WebSocketListener listener, byte[] bs) throws Throwable;

	void sendCode(WebSocketStream stream, WebSocketCode cs) throws Throwable;

	void onAttach(WebSocketStream stream, Object att);

	Object getAttachment(WebSocketStream stream);

	boolean isActive(WebSocketStream stream);

	void closeStream(WebSocketStream stream);

	Connection getConnection(WebSocketStream stream);

	int getReadCount(WebSocketStream stream);

	boolean isOpen();

	void handleError(RequestHandler2 rh) throws Throwable;

	ConnectionContext getFrameBuffer();

	void handleFrame(ConnectionContext session, ThreadBufferPool buffer, Logger protocolHandler, MessageFormatter closeHandler);

	int writeBuffer(Element2 channel, ByteBuffer bb);

	int writePacket(Element2 channel, ByteBuffer bb);

	boolean detectData(ReadableDataDetecter rdd, Element2 channel);

	void destroy();
}

/*
 * Declares the connection as modules see it, on top of Connection, with stream operations that
 * each take the WebSocketStream they act on: text and binary writes from a whole array or an
 * offset and length, reads into a caller buffer with a listener, control codes, attachments,
 * identifiers and close. Connection-wide methods bind a ConnectionContext with buffers, logger and
 * formatter, run a RequestHandler2, write ByteBuffers through an Element2, detect readable data
 * and destroy the session.
 */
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

	void writeText(WebSocketStream stream, byte[] data, int offset, int length) throws Throwable;

	void writeText(WebSocketStream stream, byte[] data) throws Throwable;

	void writeBinary(WebSocketStream stream, byte[] data) throws Throwable;

	void writeBinary(WebSocketStream stream, byte[] data, int offset, int length) throws Throwable;

	void read(WebSocketStream stream, WebSocketListener listener, byte[] buffer) throws Throwable;

	void invoke(WebSocketStream stream, WebSocketCode code) throws Throwable;

	void setAttachment(WebSocketStream stream, Object attachment);

	Object getAttachment(WebSocketStream stream);

	boolean isActive(WebSocketStream stream);

	void closeStream(WebSocketStream stream);

	Connection getConnection(WebSocketStream stream);

	int getStreamIdentifier(WebSocketStream stream);

	boolean isOpen();

	void runHandler(RequestHandler2 handler) throws Throwable;

	ConnectionContext getContext();

	void bind(ConnectionContext context, ThreadBufferPool buffers, Logger logger, MessageFormatter formatter);

	/**
	 * writeBuffer and writePacket match Element2's own methods of the same names, taking the
	 * channel and a ByteBuffer and returning an int.
	 */
	int writeBuffer(Element2 channel, ByteBuffer bb);

	int writePacket(Element2 channel, ByteBuffer bb);

	boolean detectData(ReadableDataDetecter detecter, Element2 channel);

	void destroy();
}

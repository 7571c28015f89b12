package app.codec.api;

import app.codec.StreamPool;
import app.codec.ThreadBufferPool;

/**
 * State of one WebSocket stream. Several names mean something else: getStatus is the stream
 * identifier, getPayloadLength the opcode of the waiting message, isClosed tells that a complete
 * message waits and isReadable that the stream is closed.
 */
public interface ConnectionState {

	void enqueuePacket(StreamPool queue, int streamIdentifier);

	int getStatus();

	boolean isClosed();

	int getPayloadLength();

	boolean isReadable();

	byte[] getPendingBytes();

	int getAvailableBytes();

	/**
	 * The payload of the latest ping not answered yet, or null; it is answered once.
	 */
	byte[] takePong();

	void handleData(int fStatus, byte[] data, int size, ThreadBufferPool buffer, Logger logger, MessageFormatter mf);

	void setAttachment(Object attachment);

	Object getAttachment();

	ThreadBufferPool getRoute();

	StreamPool getPacketQueue();

	Logger getLogger();

	MessageFormatter getRequestContext();

	void reset();

	void release();

	void flush();
}

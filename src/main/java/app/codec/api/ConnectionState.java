package app.codec.api;

import app.codec.StreamPool;
import app.codec.ThreadBufferPool;

/**
 * State of one WebSocket stream.
 */
public interface ConnectionState {

	void bind(StreamPool pool, int streamIdentifier);

	int getStreamIdentifier();

	boolean isMessageComplete();

	int getOpcode();

	boolean isStreamClosed();

	byte[] getPendingBytes();

	int getAvailableBytes();

	/**
	 * The payload of the latest ping not answered yet, or null; it is answered once.
	 */
	byte[] takePong();

	void handleData(int fStatus, byte[] data, int size, ThreadBufferPool buffer, Logger logger, MessageFormatter mf);

	void setAttachment(Object attachment);

	Object getAttachment();

	ThreadBufferPool getBufferPool();

	StreamPool getStreamPool();

	Logger getLogger();

	MessageFormatter getFormatter();

	void reset();

	void release();

	void close();
}

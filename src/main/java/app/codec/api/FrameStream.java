package app.codec.api;

import qhs.interfaces.WebSocketStream;
import app.codec.ThreadBufferPool;

/**
 * A WebSocket stream with the frame state behind it.
 */
public interface FrameStream extends WebSocketStream {

	boolean isMessageComplete();

	int getFrameType();

	int getAvailableBytes();

	byte[] getPayload();

	void receiveFrame(int fStatus, byte[] data, int size, ThreadBufferPool buffer, Logger logger, MessageFormatter mf);

	void reset();

	void release();
}

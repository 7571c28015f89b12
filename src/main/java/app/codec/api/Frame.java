package app.codec.api;

import qhs.interfaces.WebSocketStream;
import app.codec.ConnectionContext;

public interface Frame {

	int getOpcode();

	byte[] getPayload();

	WebSocketStream getStream();

	FrameQueue getQueue();

	/**
	 * An int holds exactly the four-byte WebSocket masking key.
	 */
	int getMaskKey();

	void setMaskKey(int h0);

	boolean isAborted();

	void setHandler(ConnectionContext h0);

	boolean isMasked();

	void setLength(int h0);

	void setOffset(int h0);

	void setFlags(int h0);

	int getFlags();

	byte[] getData();

	int getState();

	void clearState();

	int getPriority();

	void setPriority(int h0);

	void prepare();

	void markDone();

	boolean isControl();

	void initialize(FrameStream h0, WebSocketStream h1);

	void setQueue(FrameQueue h0);

	void setRetryCount(int h0);

	void setFinal(boolean h0);

	int getSize();

	boolean isQueued();

	void setRetryLimit(int h0);

	boolean isComplete();

	boolean isFinal();

	ConnectionContext getHandler();

	boolean isReady();

	byte[] getHeaderBytes();

	void flush();

	void release();

	FrameStream getConnection();

	void pause();

	void setWindow(int h0);

	void resume();

	byte[] getTrailerBytes();

	int getRetryCount();

	int getWindow();

	boolean isCancelled();

	void cancel();

	RequestContext getRequestContext();

	void setTimeout(int h0);

	int getTimeout();

	void reset();

}

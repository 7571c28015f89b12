/*
 * Declares a frame tied to a FrameStream and a WebSocketStream, carrying opcode, payload, mask
 * key, flags, final bit, priority, window, retry and timeout settings. The queue and the handler
 * each have a setter paired with a getter. State can be cleared through clearState or reset. The
 * frame's progress is driven by prepare, pause, resume, cancel, markDone and release.
 */
package app.codec.api;

import qhs.interfaces.WebSocketStream;
import app.codec.ConnectionContext;

public interface Frame {

	int getOpcode();

	byte[] getPayload();

	WebSocketStream getStream();

	FrameQueue getQueue();

	int getMaskKey();

	void setMaskKey(int maskKey);

	boolean isAborted();

	void setHandler(ConnectionContext context);

	boolean isMasked();

	void setLength(int length);

	void setOffset(int offset);

	void setFlags(int flags);

	int getFlags();

	byte[] getData();

	int getState();

	void clearState();

	int getPriority();

	void setPriority(int priority);

	void prepare();

	void markDone();

	boolean isControl();

	/**
	 * Takes one value of each type that getConnection and getStream return.
	 */
	void initialize(FrameStream stream, WebSocketStream adapter);

	void setQueue(FrameQueue queue);

	void setRetryCount(int retryCount);

	void setFinal(boolean fin);

	int getSize();

	boolean isQueued();

	void setRetryLimit(int retryLimit);

	boolean isComplete();

	boolean isFinal();

	ConnectionContext getHandler();

	boolean isReady();

	byte[] getHeaderBytes();

	void flush();

	void release();

	FrameStream getConnection();

	void pause();

	void setWindow(int window);

	void resume();

	byte[] getTrailerBytes();

	int getRetryCount();

	int getWindow();

	boolean isCancelled();

	void cancel();

	RequestContext getRequestContext();

	void setTimeout(int timeout);

	int getTimeout();

	void reset();

}

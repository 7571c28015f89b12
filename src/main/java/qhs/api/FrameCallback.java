package qhs.api;

/**
 * Called back by an element before a frame is written to it.
 */
public interface FrameCallback {

	void flush();
}

/*
 * Declares an index-addressed frame queue with add, insert, removal by index, capacity and
 * fullness checks, flushing and clearing.
 */
package app.codec.api;

public interface FrameQueue {

    Frame getFrame(int index);

	boolean isEmpty();

	Frame removeFrame(int index);

	void addFrame(Frame frame);

	boolean isFull();

	boolean containsFrame(Frame frame);

	void clearFrames();

	void flushFrames();

	int getFrameCount();

	int getCapacity();

	boolean isClosed();

	void insertFrame(Frame frame);

}

/*
 * Declares a holder with one settable Frame slot, a size and a clear operation.
 */
package app.codec.api;

public interface FrameHolder {

	void clear();

	int getSize();

	Frame getFrame();

	void setFrame(Frame frame);

}

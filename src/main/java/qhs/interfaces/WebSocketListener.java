/*
 * Declares the callbacks for read WebSocket data: text and binary bytes with a length, a detected
 * frame size, and a close notice.
 */
package qhs.interfaces;

public interface WebSocketListener {

	public abstract void onText(byte[] text, int len);

	public abstract void onClose();

	public abstract void detectedFrameSize(int len);

	public abstract void onBinary(byte[] bin, int len);


}

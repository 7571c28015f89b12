package app.codec;

/**
 * WebSocket frame header constants: the FIN bit, the length limits and codes of the 1, 3 and 9
 * byte length fields, the shifts and mask that split a length into bytes, and the padding byte.
 * getMessage returns an entry of the message table the options were created with.
 */
public class WebSocketOptions {

	private final String[] messages;

	public WebSocketOptions(String[] messages) {
		this.messages = messages;
	}

	public String getMessage(int index) {
		return messages[index];
	}

	public int getFinFlag() {
		return 0x80;
	}

	public int getShortLengthLimit() {
		return 125;
	}

	public int getMediumLengthLimit() {
		return 65535;
	}

	public int getMediumLengthCode() {
		return 126;
	}

	public int getLongLengthCode() {
		return 127;
	}

	public int getLongLengthHighShift() {
		return 24;
	}

	public int getLongLengthMidShift() {
		return 16;
	}

	public int getByteShift() {
		return 8;
	}

	public int getByteMask() {
		return 0xFF;
	}

	public int getPaddingByte() {
		return 0;
	}
}

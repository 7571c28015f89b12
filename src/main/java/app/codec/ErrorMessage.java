/*
 * Holds an error reason; get returns the last message set, or a fixed fallback text while it is
 * null.
 */
package app.codec;

import qhs.interfaces.ErrorReason;

/**
 * 错误信息。
 */
public class ErrorMessage implements ErrorReason {
	/**
	 * 错误信息。
	 */
	private String message = null;

	@Override
	public String get() {
		if (message != null) {
			return message;
		}
		return "未知错误。";
	}

	/**
	 * 设置错误信息。
	 * 
	 * @param message
	 *            错误信息。
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}

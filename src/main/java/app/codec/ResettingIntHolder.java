/*
 * Holds one limit value that getLimit returns once, then resets to -1 until setLimit runs again.
 */
package app.codec;

import app.codec.api.OutputBuffer;

public class ResettingIntHolder implements OutputBuffer {

	private int value = -1;

	@Override
	public void setLimit(int limit) {

		value = limit;
	}

	@Override
	public int getLimit() {

		// reading the value resets it to -1
		try {
			return value;
		} finally {
			value = -1;
		}
	}

}

/*
 * Applies PKCS#7-style padding: padInPlace fills from offset to the end with the fill count, and
 * unpaddedLength reads that count back from the last byte.
 */
package app.codec;

public class Pkcs7Padding extends PaddingScheme {

	@Override
	public int unpaddedLength(byte[] input) {

		checkInput(input);

		int padding = input[input.length - 1] & 0x00FF;
		if (padding > input.length) {
			throw new IllegalArgumentException("3.");
		}

		return input.length - padding;
	}

	@Override
	public void padInPlace(byte[] input, int offset) {

		checkRange(input, offset);

		byte value = (byte) (input.length - offset);

		for (int i = offset; i < input.length; i++) {
			input[i] = value;
		}
	}
}

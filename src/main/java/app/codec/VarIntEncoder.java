package app.codec;

/**
 * Writes HPACK integers (RFC 7541 section 5.1). The bits above the prefix in the first byte are
 * left clear for the caller's flags.
 */
public class VarIntEncoder {

	/**
	 * Returns the offset after the last byte written, or -1 when buf has no room.
	 */
	public int encode(int value, byte[] buf, int off, int prefixBits) {
		int max = (1 << prefixBits) - 1;
		if (value >= max) {
			if (off >= buf.length) {
				return -1;
			}
			buf[off++] = (byte) max;
			for (value -= max; value >= 0x80; value >>>= 7) {
				if (off >= buf.length) {
					return -1;
				}
				buf[off++] = (byte) (value | 0x80);
			}
		}
		if (off >= buf.length) {
			return -1;
		}
		buf[off] = (byte) value;
		return off + 1;
	}
}

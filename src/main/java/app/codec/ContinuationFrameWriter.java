package app.codec;

import java.nio.ByteBuffer;

/**
 * Writes a CONTINUATION frame: the 9-byte header, then the header block fragment block[from, to).
 */
public class ContinuationFrameWriter extends FrameHeaderWriter {

	public boolean writeContinuation(ByteBuffer b, boolean endHeaders, int streamId, byte[] block, int from, int to) {
		this.status = 0;
		this.beforeWrite();
		this.payloadLength = to - from;
		// type 9, END_HEADERS 0x4
		if (!writeFrameHeader(b, payloadLength, 9, endHeaders ? 4 : 0, streamId)) {
			return false;
		}
		if (b.remaining() < payloadLength) {
			this.status = -3;
			return false;
		}
		b.put(block, from, payloadLength);
		return true;
	}
}

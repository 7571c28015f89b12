package app.codec;

import java.nio.ByteBuffer;

/**
 * Writes a HEADERS frame: the 9-byte header, then the header block fragment block[from, to),
 * without padding or priority.
 */
public class HeadersFrameWriter extends FrameHeaderWriter {

	public boolean writeHeaders(ByteBuffer b, boolean endStream, boolean endHeaders, int streamId, byte[] block,
			int from, int to) {
		// type 1, END_STREAM 0x1, END_HEADERS 0x4
		return writeBlock(b, 1, (endStream ? 1 : 0) | (endHeaders ? 4 : 0), streamId, block, from, to);
	}

	/** A frame of type and flags whose payload is the header block fragment block[from, to). */
	protected boolean writeBlock(ByteBuffer b, int type, int flags, int streamId, byte[] block, int from, int to) {
		this.status = 0;
		this.beforeWrite();
		this.payloadLength = to - from;
		if (!writeFrameHeader(b, payloadLength, type, flags, streamId)) {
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

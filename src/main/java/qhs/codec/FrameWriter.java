package qhs.codec;

import java.nio.ByteBuffer;

import app.codec.FrameHeaderWriter;
import qhs.api.FrameSink;

/**
 * Writes an HTTP/2 DATA frame: the 9-byte header, then the payload src[from, to).
 */
public class FrameWriter extends FrameHeaderWriter implements FrameSink {

	public FrameWriter() {
		super();
	}

	@Override
	public boolean writeData(ByteBuffer buf, boolean endStream, int streamId, byte[] src, int from, int to) {
		this.status = 0;
		this.beforeWrite();

		this.payloadLength = to - from;

		// frame header: type 0 (DATA), flag END_STREAM (0x1) when the stream ends
		if (!this.writeFrameHeader(buf, payloadLength, 0, endStream ? 0x01 : 0x00, streamId)) {
			return false;
		}

		// -3 as in the header step: the payload does not fit; the header is already written.
		if (buf.remaining() < payloadLength) {
			this.status = -3;
			return false;
		}

		buf.put(src, from, payloadLength);

		return true;
	}
}

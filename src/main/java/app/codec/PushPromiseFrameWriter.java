package app.codec;

import java.nio.ByteBuffer;

/**
 * Writes a PUSH_PROMISE frame: the 9-byte header, the promised stream id, then the header block
 * fragment block[from, to), without padding.
 */
public class PushPromiseFrameWriter extends FrameHeaderWriter {

	public boolean writePushPromise(ByteBuffer b, boolean endHeaders, int streamId, int promisedId, byte[] block,
			int from, int to) {
		this.status = 0;
		this.beforeWrite();
		this.payloadLength = 4 + to - from;
		// type 5, END_HEADERS 0x4
		if (!writeFrameHeader(b, payloadLength, 5, endHeaders ? 4 : 0, streamId)) {
			return false;
		}
		if (b.remaining() < payloadLength) {
			this.status = -3;
			return false;
		}
		// the reserved bit of the promised stream id is cleared
		b.putInt(promisedId & 0x7fffffff);
		b.put(block, from, to - from);
		return true;
	}
}

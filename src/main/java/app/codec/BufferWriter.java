package app.codec;

import java.nio.ByteBuffer;

import app.codec.api.BufferMatcher;

/**
 * Writes a GOAWAY frame on stream 0 with the last stream id and the error code, without debug
 * data.
 */
public class BufferWriter extends FrameHeaderWriter implements BufferMatcher {

	@Override
	public boolean writeFrame(ByteBuffer buffer, int lastStreamId, int errorCode) {
		this.status = 0;
		this.beforeWrite();
		if (!this.writeFrameHeader(buffer, 8, 7, 0, 0)) {
			return false;
		}
		if (buffer.remaining() < 8) {
			this.status = -3;
			return false;
		}
		// the reserved bit of the last stream id is cleared
		buffer.putInt(lastStreamId & 0x7fffffff);
		buffer.putInt(errorCode);
		return true;
	}
}

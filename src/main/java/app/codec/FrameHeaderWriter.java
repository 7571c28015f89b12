/*
 * Writes a 9-byte big-endian frame header: 3 bytes of payload length, then type, flags and 4 bytes
 * of stream identifier. status holds the last call's outcome: 0 on success, or -3 when fewer than
 * 9 bytes remain, in which case nothing is written.
 */
package app.codec;

import java.nio.ByteBuffer;

public class FrameHeaderWriter {

	protected int status = 0;

	public int getStatus() {
		return status;
	}

	public boolean writeFrameHeader(ByteBuffer targetBuffer, int payloadLength, int type, int flags, int streamIdentifier) {
		status = 0;

		this.beforeWrite();

		// a frame header takes 9 bytes
		if (targetBuffer.remaining() < 9) {
			status = -3;
			return false;
		}

		// Only the low 24 bits of payloadLength are written; 70000 goes out as 0x01, 0x11, 0x70.
		targetBuffer.put((byte) ((payloadLength >>> 16) & 0xFF));
		targetBuffer.put((byte) ((payloadLength >>> 8) & 0xFF));
		targetBuffer.put((byte) ((payloadLength) & 0xFF));
		targetBuffer.put((byte) (type & 0xFF));
		targetBuffer.put((byte) (flags & 0xFF));
		targetBuffer.put((byte) ((streamIdentifier >>> 24) & 0xFF));
		targetBuffer.put((byte) ((streamIdentifier >>> 16) & 0xFF));
		targetBuffer.put((byte) ((streamIdentifier >>> 8) & 0xFF));
		targetBuffer.put((byte) (streamIdentifier & 0xFF));

		return true;
	}

	protected void beforeWrite() {

	}

	protected int payloadLength;

	public int getPayloadLength() {
		return payloadLength;
	}

}

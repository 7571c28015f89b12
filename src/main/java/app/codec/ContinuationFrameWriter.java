package app.codec;

import java.nio.ByteBuffer;

/**
 * Writes a CONTINUATION frame: the 9-byte header, then the header block fragment block[from, to).
 */
public class ContinuationFrameWriter extends HeadersFrameWriter {

	public boolean writeContinuation(ByteBuffer b, boolean endHeaders, int streamId, byte[] block, int from, int to) {
		// type 9, END_HEADERS 0x4
		return writeBlock(b, 9, endHeaders ? 4 : 0, streamId, block, from, to);
	}
}

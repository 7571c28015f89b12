package qhs.api;

import java.nio.ByteBuffer;

/**
 * Writes src[from, to) into buf as one frame of the given stream.
 */
public interface FrameSink {

	boolean writeData(ByteBuffer buf, boolean endStream, int streamId, byte[] src, int from, int to);
}

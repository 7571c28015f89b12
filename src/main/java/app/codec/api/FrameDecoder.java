/*
 * Declares one method taking a last stream id, an error code, an Element2, a buffer, a logger and
 * a formatter.
 */
package app.codec.api;

import java.nio.ByteBuffer;

public interface FrameDecoder {

	void sendFrame(int lastStreamId, int errorCode, Element2 element, ByteBuffer bb, Logger logger, MessageFormatter mf);
}

package app.codec.api;

import java.nio.ByteBuffer;

public interface FrameDecoder {

	void decodeFrame(int header, int action, Element2 e, ByteBuffer bb, Logger l, MessageFormatter mf);
}

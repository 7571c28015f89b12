package qhs.net;

import java.nio.ByteBuffer;

public interface FramePayloadWriter {

	boolean writeRstStream(ByteBuffer dest, int streamIdentifier, int errorCode);
}

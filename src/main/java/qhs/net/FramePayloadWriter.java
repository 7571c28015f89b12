package qhs.net;

import java.nio.ByteBuffer;

public interface FramePayloadWriter {

	boolean hasRange(ByteBuffer dest, int streamIdentifier, int value);
}

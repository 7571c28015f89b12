package qhs.codec.api;

import java.nio.ByteBuffer;

public interface StreamHeaderSink {

	boolean writeStreamHeader(ByteBuffer b, int streamIdentifier, boolean e, int sid, int weight);
}

package qhs.codec.api;

import java.nio.ByteBuffer;

public interface StreamHeaderSink {

	boolean writePriority(ByteBuffer b, int streamIdentifier, boolean exclusive, int streamDependency, int weight);
}

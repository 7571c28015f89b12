package qhs.api;

import java.nio.ByteBuffer;

public interface BufferAllocator {

	ByteBuffer allocate(int size);
}

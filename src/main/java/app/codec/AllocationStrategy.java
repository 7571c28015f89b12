/*
 * Hands out ByteBuffers of the requested size, taken from the Java heap when built with true and
 * allocated direct otherwise.
 */
package app.codec;

import java.nio.ByteBuffer;

import qhs.api.BufferAllocator;

/**
 * Chooses between direct and non-direct ByteBuffers.
 */
public class AllocationStrategy implements BufferAllocator {
    private final boolean heap;

    @Override
    public ByteBuffer allocate(int size) {
        return heap ? ByteBuffer.allocate(size) : ByteBuffer.allocateDirect(size);
    }

    public AllocationStrategy(boolean heap) {
        this.heap = heap;
    }
}

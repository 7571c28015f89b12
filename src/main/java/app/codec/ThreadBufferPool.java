/*
 * Hands each calling thread its own 102400-byte heap buffer, found by a linear scan of thread ids
 * and created on first request. Slots only grow, one per distinct id, and all access locks the
 * pool.
 */
package app.codec;

import java.nio.ByteBuffer;

// Per-thread ByteBuffer storage: each thread gets its own buffer.
public class ThreadBufferPool {
	private static class ThreadBuffer {
		private final ByteBuffer buffer;
		private final long       threadId;
		private ThreadBuffer(final long threadId, final ByteBuffer buffer) {
			this.threadId = threadId;
			this.buffer   = buffer;
		}
	}
	private ThreadBuffer[] slots = new ThreadBuffer[0];
	public synchronized ByteBuffer getBuffer() {
		final long threadId = Thread.currentThread().getId();
		for (final ThreadBuffer threadBuffer : slots) {
			if (threadBuffer.threadId == threadId) {
				return threadBuffer.buffer;
			}
		}
		// Copies into an array one longer; the first caller skips arraycopy since there is nothing
		// to copy.
		final ThreadBuffer[] copy = new ThreadBuffer[slots.length + 1];
		if (0 < slots.length) {
			System.arraycopy(slots, 0, copy, 0, slots.length);
		}
		final ThreadBuffer newBuffer = new ThreadBuffer(threadId, ByteBuffer.allocate(102400));
		try {
			copy[copy.length - 1] = newBuffer;
			slots          		  = copy;
		} catch (final Throwable err) {
			return newBuffer.buffer;
		}
		return newBuffer.buffer;
	}
	public synchronized int getSlotCount() {
		return slots.length;
	}
}

/*
 * Declares one method, flushAll, taking no arguments and returning nothing.
 */
package app.codec.api;

public interface BufferFlusher {

	void flushAll();
}

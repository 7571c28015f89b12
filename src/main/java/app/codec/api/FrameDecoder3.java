/*
 * Declares writePing into dest with an ack flag and data from offset, returning a boolean.
 */
package app.codec.api;

import java.nio.ByteBuffer;

public interface FrameDecoder3 {

	boolean writePing(ByteBuffer dest, boolean ack, byte[] data, int offset);
}

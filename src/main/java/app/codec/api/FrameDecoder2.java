/*
 * Declares two decoding steps over a ByteBuffer of plain bytes, each returning a boolean and
 * taking a byte array with an offset and a length.
 */
package app.codec.api;

import java.nio.ByteBuffer;

public interface FrameDecoder2 {

	boolean decodeFrame(ByteBuffer plainBytes, boolean b, boolean b2, boolean b3, boolean b4, int op, boolean masked,
			int offV2, int offV, byte[] dataV, int v, int v2, byte[] data, int offset, int len);

	boolean decodePayload(ByteBuffer plainBytes, boolean b, boolean b2, int payloadLen, byte[] data, int offset, int len);

}

package app.codec.api;

import java.nio.ByteBuffer;

public interface FrameDecoder3 {

	boolean decodeFrame(ByteBuffer src, boolean isFinal, byte[] data, int plen);
}

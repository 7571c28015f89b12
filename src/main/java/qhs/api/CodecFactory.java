package qhs.api;

import app.codec.api.BufferCodec;

public interface CodecFactory {

	BufferCodec createCodec(char[] source, int start, int length);
}

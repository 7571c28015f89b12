/*
 * Builds a one-way BufferCodec over a slice of a char array: the chars are turned into bytes once,
 * and getInputBuffer and encodeInto both serve those same bytes, while getOutputBuffer and
 * decodeFrom throw UnsupportedOperationException.
 */
package app.codec;

import java.nio.charset.StandardCharsets;

import app.codec.api.BufferCodec;
import qhs.api.CodecFactory;

/**
 * Holds a header value's text for ContentTypeValue: the input buffer is the value's bytes, and
 * encoding copies them out.
 */
public class TextCodecFactory implements CodecFactory {

    @Override
    public BufferCodec createCodec(final char[] source, final int start, final int length) {
        // ISO-8859-1 gives one byte per char, so bytes.length equals length; chars above 0xFF
        // become '?'.
        final byte[] bytes = new String(source, start, length).getBytes(StandardCharsets.ISO_8859_1);
        return new BufferCodec() {

            @Override
            public byte[] getInputBuffer() {
                return bytes;
            }

            @Override
            public byte[] getOutputBuffer() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public int encodeInto(final byte[] data, final int offset) {
                // data needs bytes.length free slots from offset, or arraycopy throws; the return
                // is the count written.
                System.arraycopy(bytes, 0, data, offset, bytes.length);
                return bytes.length;
            }

            @Override
            public int decodeFrom(final byte[] data, final int offset) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }
}

/*
 * Writes a priority frame for the given stream: a frame header, then a 5-byte payload made of a
 * 4-byte stream dependency carrying the exclusive bit and one weight byte. It returns false on
 * failure, and status is -3 when the buffer lacks room for the payload.
 */
package app.codec;

import java.nio.ByteBuffer;

import qhs.codec.api.StreamHeaderSink;

/**
  Writes out PRIORITY frames.
 */
public class StreamHeaderWriter extends FrameHeaderWriter implements StreamHeaderSink
{
    @Override
    public boolean writePriority(final ByteBuffer b,
            final int streamIdentifier,
            final boolean exclusive,
            final int streamDependency,
            final int weight)
    {
        this.status = 0;
        beforeWrite();

        if (!writeFrameHeader(b, 5, 2, 0, streamIdentifier))
        {
            return false;
        }

        if (b.remaining() < 5)
        {
            this.status = -3;
            return false;
        }

        int dependency = streamDependency;

        if (exclusive)
        {
            // exclusive sets the top bit; for example, dependency 3, exclusive, is written as 80 00 00 03.
            dependency |= 0x80000000;
        }

        b.put((byte) ((dependency >>> 24) & 0xff));
        b.put((byte) ((dependency >>> 16) & 0xff));
        b.put((byte) ((dependency >>> 8) & 0xff));
        b.put((byte) ((dependency) & 0xff));
        // Only the low 8 bits of weight are kept; for example, 256 is written as 00.
        b.put((byte) (weight & 0xff));
        return true;
    }
}

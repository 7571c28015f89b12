package app.codec;

import java.nio.ByteBuffer;

import qhs.codec.api.StreamHeaderSink;

/**
  Writes out stream headers.
 */
public class StreamHeaderWriter extends FrameHeaderWriter implements StreamHeaderSink
{
    @Override
    public boolean writeStreamHeader(final ByteBuffer b,
            final int streamIdentifier,
            final boolean e,
            final int sid,
            final int weight)
    {
        this.status = 0;
        beforeWrite();

        // The payload is always 5 bytes: a 4-byte stream id followed by one weight byte.
        if (!writeFrameHeader(b, 5, 2, 0, streamIdentifier))
        {
            return false;
        }

        if (b.remaining() < 5)
        {
            this.status = -3;
            return false;
        }

        int s2 = sid;

        if (e)
        {
            // e sets the top bit; for example, sid 3 with e true is written as 80 00 00 03.
            s2 |= 0x80000000;
        }

        b.put((byte) ((s2 >>> 24) & 0xff));
        b.put((byte) ((s2 >>> 16) & 0xff));
        b.put((byte) ((s2 >>> 8) & 0xff));
        b.put((byte) ((s2) & 0xff));
        // Only the low 8 bits of weight are kept.
        b.put((byte) (weight & 0xff));
        return true;
    }
}

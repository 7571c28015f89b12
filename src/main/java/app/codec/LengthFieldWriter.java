/*
 * Writes a ping frame: it checks that 8 payload bytes exist at offset, writes a header with length
 * 8, type 6 and flag 1 when ack is set, then copies the 8 bytes. On failure it returns false and
 * leaves a code in status.
 */
package app.codec;

import java.nio.ByteBuffer;

import app.codec.api.FrameDecoder3;

public class LengthFieldWriter extends FrameHeaderWriter implements FrameDecoder3
{
    @Override
    public boolean writePing(ByteBuffer dest, boolean ack, 
            byte[] data, int offset)
    {
        status = 0;
        beforeWrite();
        if (offset < 0)
        {
            status = -1;
            return false;
        }
        else if (offset+8 > data.length)
        {
            status = -1;
            return false;
        }
        if (!writeFrameHeader(dest, 8, 6, ack ? 1 : 0,
                0))
            return false;
        // When this check fails, the header bytes are already in dest and its position has moved
        // past them.
        if (dest.remaining() < 8)
        {
            status = -3;
            return false;
        }
        for (int i = 0; i < 8; ++i)
            dest.put(data[offset+i]);
        return true;
    }
}

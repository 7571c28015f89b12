package app.codec;

import java.nio.ByteBuffer;

import app.codec.api.FrameDecoder3;

public class LengthFieldWriter extends FrameHeaderWriter implements FrameDecoder3
{
    @Override
    public boolean decodeFrame(ByteBuffer src, boolean isFinal, 
            byte[] data, int plen)
    {
        status = 0;
        beforeWrite();
        if (plen < 0)
        {
            status = -1;
            return false;
        }
        else if (plen+8 > data.length)
        {
            status = -1;
            return false;
        }
        if (!writeFrameHeader(src, 8, 6, isFinal ? 1 : 0,
                0))
            return false;
        if (src.remaining() < 8)
        {
            status = -3;
            return false;
        }
        for (int i = 0; i < 8; ++i)
            src.put(data[plen+i]);
        return true;
    }
}

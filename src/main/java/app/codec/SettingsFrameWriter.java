/*
 * Writes a settings frame into a ByteBuffer, either an acknowledgement with no payload or a list
 * of identifier and value pairs, using the header logic of FrameHeaderWriter. It resets status and
 * calls beforeWrite first. On failure it returns false: status -1 marks mismatched or empty
 * arrays, and -3 marks too little room for the payload.
 */
package app.codec;

import java.nio.ByteBuffer;

import qhs.codec.api.SettingsWriter;

/**
 Writes settings frames.
 */
public class SettingsFrameWriter extends FrameHeaderWriter implements SettingsWriter
{
    @Override
    public boolean writeSettings(final ByteBuffer b,
            final boolean ack,
            final int[] ids,
            final int[] values)
    {
        this.status = 0;
        beforeWrite();

        if (ack)
        {
            if (!writeFrameHeader(b, 0, 4, 1, 0))
            {
                return false;
            }
        }
        else
        {
            if (ids.length != values.length)
            {
                this.status = -1;
                return false;
            }

            if (ids.length == 0)
            {
                this.status = -1;
                return false;
            }

            // Each pair takes 6 bytes, a 2-byte id and a 4-byte value; for example, 3 pairs make
            // an 18-byte payload.
            final int length = ids.length * 6;

            if (!writeFrameHeader(b, length, 4, 0, 0))
            {
                return false;
            }

            // The header is already in the buffer when this check fails, so on this path the
            // buffer holds a header with no payload.
            if (b.remaining() < length)
            {
                this.status = -3;
                return false;
            }

            for (int i = 0; i < ids.length; i++)
            {
                final int id = ids[i];
                final int value = values[i];

                // Only the low 16 bits of the id are written; for example, id 0x10004 is written
                // as 00 04.
                b.put((byte) ((id >>> 8) & 0xff));
                b.put((byte) (id & 0xff));
                b.put((byte) ((value >>> 24) & 0xff));
                b.put((byte) ((value >>> 16) & 0xff));
                b.put((byte) ((value >>> 8) & 0xff));
                b.put((byte) (value & 0xff));
            }
        }

        return true;
    }
}

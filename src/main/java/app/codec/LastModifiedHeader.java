/*
 * Holds a Last-Modified header value. setTimeInMillis formats the time into a 29-byte buffer with
 * an HttpDateParser.HttpCalendar and Huffman-encodes those bytes into output. getValue,
 * getEncodedValue and writeEncodedValue then read these cached results without recomputing. The
 * name is given through getStaticName; getName, getEncodedName, writeNameBytes, writeEncodedName,
 * getEncodedNameLength, getConfigValue and writeValueBytes throw UnsupportedOperationException.
 */
package app.codec;

import qhs.sys.StaticName;
import app.codec.api.IdleTimeoutHandler;

public class LastModifiedHeader implements IdleTimeoutHandler
{

    @Override
    public String getValue()
    {
        // Decodes with the platform default charset; before any setTimeInMillis, valueLength is 0
        // and this returns an empty string.
        return new String(buffer, 0, valueLength);
    }

    @Override
    public int getEncodedValueLength()
    {
        return encodedLength;
    }

    @Override
    public String getConfigValue()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean getWriteType()
    {
        return false;
    }

    @Override
    public int writeNameBytes(byte[] buf, int offset)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTimeInMillis(long millis)
    {
        // The value is in milliseconds. It is formatted into buffer, then encoded into output, and
        // encodedLength is set to the encoded length.
        formatter.setTimeInMillis(millis);
        valueLength = formatter.formatAt(buffer, 0);
        // Formatting must run first, because encode reads buffer up to the valueLength just
        // returned.
        encodedLength = compressor.encode(buffer, 0, valueLength, output, 0);
    }

    @Override
    public int writeEncodedName(byte[] buf, int offset)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int writeEncodedValue(byte[] buf, int offset)
    {
        // Copies encodedLength bytes and returns the offset after the last one. For example, offset
        // 10 with 20 bytes returns 30. The caller must leave room. Before a value is set,
        // encodedLength is -1 and nothing is copied.
        int start = 0;
        while (start < encodedLength)
        {
            buf[offset++] = output[start++];
        }
        return offset;
    }
    private final HttpDateParser.HttpCalendar formatter;
    private final byte[] buffer;
    private int encodedLength;
    private final byte[] output;
    private int valueLength;
    private final HuffmanEncoder compressor = new HuffmanEncoder();

    public LastModifiedHeader()
    {
        formatter = new HttpDateParser.HttpCalendar();
        buffer = new byte[29];
        valueLength = 0;
        // The encoded value is kept in output, which has the same length as buffer.
        output = new byte[buffer.length];
        encodedLength = -1;
    }

    @Override
    public byte[] getEncodedName()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public StaticName getStaticName()
    {
        // The header name comes from this constant, since every other name method throws.
        return StaticName.last_modified;
    }

    @Override
    public int writeValueBytes(byte[] buf, int offset)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getEncodedNameLength()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] getEncodedValue()
    {
        // A positive length is required, so both the initial -1 and a zero-length encoding give
        // null.
        if (encodedLength > 0)
        {
            // A fresh copy is returned, so callers cannot change the cached output.
            byte[] ret = new byte[encodedLength];
            for (int a = 0; a < ret.length; a++)
            {
                ret[a] = output[a];
            }
            return ret;
        }
        return null;
    }
}

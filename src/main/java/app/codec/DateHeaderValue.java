/*
 * Holds one date header value in two cached forms: setTimeInMillis formats the given time into a
 * byte buffer and then runs the encoder over those same bytes into a second buffer. getValue,
 * writeEncoded, getEncoded and getEncodedLength all read whatever the latest setTimeInMillis call
 * left behind. Before the first call the encoded length is -1, and these accessors expose that
 * state as described on each one. The static name is the date entry.
 */
package app.codec;

import qhs.sys.StaticName;
import app.codec.api.TimeoutAware;

/**
 * Caches a formatted date and its encoded form, and setTimeInMillis recomputes both. Only the
 * value, encoded and static-name accessors work; the rest throw.
 */
public class DateHeaderValue implements TimeoutAware{
    
    private final HuffmanEncoder encoder;
    
    private final HttpDateParser.HttpCalendar timeFormatter;
    
    /**
     * Fixed 29-byte buffer that formatAt fills from index 0; length counts the bytes it wrote.
     */
    private final byte [] buffer;
    
    private int length;

    /**
     * Has the same capacity as buffer; only the first encodedLength bytes are valid after
     * setTimeInMillis.
     */
    private final byte[] encoded;
    
    private int encodedLength;
    
    private final byte [] dateHeaderName;

    @Override
    public int writeValue(byte[] buf, int offset) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getValue() {
        // Before any setTimeInMillis, length is 0 and this returns an empty string; the bytes are
        // decoded with the platform default charset.
        return new String(buffer, 0, length);
    }

    @Override
    public int writeValueChunk(byte[] buf, int offset) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int writeValueOnce(byte[] buf, int offset) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int writeEncoded(byte[] buf, int offset) {
        // Copies encodedLength bytes and returns the offset just past them: offset 10 with 20
        // encoded bytes returns 30. While encodedLength is -1 nothing is copied and offset comes
        // back unchanged. The caller must leave enough room in buf.
        int i = 0;
        while(i < encodedLength)
            buf[offset++] = encoded[i++];
        return offset;
    }

    @Override
    public byte[] getEncoded() {
        // Returns a fresh copy so callers cannot alter the cached bytes. Before setTimeInMillis
        // has run, it returns null.
        if(encodedLength > 0){
            final byte [] result = new byte[encodedLength];
            for(int i=0; i<result.length; i++)
                result[i] = encoded[i];
            return result;
        }
        else
            return null;
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTimeInMillis(long millis) {
        // Order matters: the time is set before formatting, and encoding reads exactly the length
        // bytes that formatting just wrote, so both cached forms describe the same instant.
        timeFormatter.setTimeInMillis(millis);
        length = timeFormatter.formatAt(buffer, 0);
        encodedLength = encoder.encode(buffer, 0, length, encoded, 0);
    }

    @Override
    public String getConfigValue() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DateHeaderValue(){
        encoder = new HuffmanEncoder();
        timeFormatter = new HttpDateParser.HttpCalendar();
        buffer = new byte[29];
        length = 0;
        encoded = new byte[buffer.length];
        // A value of -1 means setTimeInMillis has not run yet.
        encodedLength = -1;
        dateHeaderName = StaticName.date.getName().getBytes();
    }

    @Override
    public int getEncodedLength() {
        return encodedLength;
    }

    @Override
    public boolean getWriteType() {
        return false;
    }

    @Override
    public int getValueLength() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] getValueBytes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public StaticName getStaticName() {
        return StaticName.date;
    }
}

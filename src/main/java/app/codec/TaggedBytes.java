/*
 * Holds a private copy of a byte array together with a string tag. Both public constructors copy
 * their input, and getData returns a fresh copy on every call, so the stored bytes cannot be
 * changed from outside.
 */
package app.codec;

import qhs.api.TaggedData;

public class TaggedBytes implements TaggedData {
    private final byte[] bytes;
    private final String tag;

    private TaggedBytes() {tag = null; bytes = null;}

    @Override
    public byte[] getData() {
        return bytes.clone();
    }
    @Override
    public String getTag() {
        return tag;
    }
    public TaggedBytes(byte[] array, String tag) {
        this.tag = tag;
        this.bytes = array.clone();
    }

    public TaggedBytes(byte[] buffer,
                       int offset,
                       int length,
                       String tag) {
        if (buffer == null)
            throw new IllegalArgumentException("1-3.");
        if (offset < 0)
            throw new IllegalArgumentException("1-2.");
        // Example: a 10-byte buffer with offset 4 accepts a length of up to 6, and a length of 7
        // fails below. An empty buffer is always rejected here, and a negative length passes these
        // checks but makes the allocation throw.
        if (offset >= buffer.length)
            throw new IllegalArgumentException("1-4.");
        if (buffer.length - offset < length)
            throw new IllegalArgumentException("1-5.");
        if (tag == null)
            throw new IllegalArgumentException("1.");
        this.tag = tag;
        bytes = new byte[length];
        for (int i = 0, o = offset; i < length; )
            bytes[i++] = buffer[o++];
    }

    @Override
    public String getDescription() {
        return null;
    }
}

/*
 * Holds one configuration name and value as UTF-8 bytes and produces their encoded forms on first
 * demand, using the Encoder returned by ThreadLocalStore.get(). Entries built from a StaticName
 * keep no encoded name, and the encoded-name methods answer -1, null or -3 for them. Every public
 * method is synchronized, so the lazy encoding in ensureEncoded runs once per instance under the
 * lock. The write methods copy bytes into a caller's buffer and return the next free position, or
 * a negative code on bad input.
 */
package app.codec;

import qhs.sys.StaticName;
import qhs.api.Encoder;
import app.codec.api.IdleAware;

public class ConfigEntry implements IdleAware {

    private final static String ENCODING_NAME = "utf-8";

    private final StaticName staticName;
    private final String configValue;
    /**
     * Raw UTF-8 bytes. The encoded arrays stay null until ensureEncoded runs, and encodedName also
     * stays null for StaticName entries.
     */
    private final byte[] nameBytes, valueBytes;
    private byte[] encodedName = null, encodedValue = null;
    private final boolean writeType;

    @Override
    public synchronized int getEncodedNameLength() {
        ensureEncoded();
        if (staticName != null) {
            return -1;
        }
        return encodedName.length;
    }

    /**
     * The name comes from the StaticName. valueBytes is cloned so later changes to the caller's
     * array do not reach this entry, while configValue is stored as given and may be null.
     */
    public ConfigEntry(final StaticName staticName, final String configValue, final byte[] valueBytes, final boolean writeType) throws Exception {
        if (staticName == null) {
            throw new NullPointerException("1");
        }
        if (valueBytes == null) {
            throw new NullPointerException("2");
        }
        this.nameBytes = staticName.getName().getBytes(ENCODING_NAME);
        this.staticName = staticName;
        this.configValue = configValue;
        this.valueBytes = valueBytes.clone();
        this.writeType = writeType;
    }

    @Override
    public synchronized boolean getWriteType() {
        return writeType;
    }

    @Override
    public synchronized String toString() {
        return getName() + '|' + getValue();
    }

    /**
     * Rejects a null or empty name; an entry built this way has no StaticName, so its name gets
     * encoded.
     */
    public ConfigEntry(final String name, final String configValue, final byte[] valueBytes, final boolean writeType) throws Exception {
        if (name == null) {
            throw new NullPointerException("1");
        }
        if (name.length() == 0) {
            throw new NullPointerException("2");
        }
        if (valueBytes == null) {
            throw new NullPointerException("3");
        }
        this.nameBytes = name.getBytes(ENCODING_NAME);
        this.staticName = null;
        this.configValue = configValue;
        this.valueBytes = valueBytes.clone();
        this.writeType = writeType;
    }

    @Override
    public synchronized String getConfigValue() {
        return configValue;
    }

    @Override
    public synchronized byte[] getEncodedValue() {
        ensureEncoded();
        // Returns a copy so callers cannot alter the cached encoding.
        return encodedValue.clone();
    }

    @Override
    public synchronized String getValue() {
        try {
            return new String(valueBytes, ENCODING_NAME);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public synchronized int writeEncodedValue(final byte[] dest, int destPos) {
        if (dest == null) {
            return -1;
        }
        if (destPos < 0) {
            return -2;
        }
        ensureEncoded();
        // Example: dest length 10, destPos 4 and encoded length 6 give 4 + 6 = 10, which fits, so
        // bytes go to 4..9 and 10 is returned. With encoded length 7 the result is -3 and dest is
        // untouched.
        if (destPos + encodedValue.length > dest.length) {
            return -3;
        }
        int i = 0;
        while (i < encodedValue.length) {
            dest[destPos++] = encodedValue[i++];
        }
        return destPos;
    }

    @Override
    public synchronized String getName() {
        try {
            return new String(nameBytes, ENCODING_NAME);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * encodedValue doubles as the done flag, and encodedName is filled in the same pass, so
     * checking one is enough. An empty value skips the encoder. Callers hold the instance lock.
     */
    private void ensureEncoded() {
        if (encodedValue != null) {
            return;
        }
        final Encoder enc = ThreadLocalStore.get();
        if (staticName == null) {
            encodedName = enc.encodeAll(nameBytes);
        }
        if (valueBytes.length == 0) {
            encodedValue = new byte[0];
        } else {
            encodedValue = enc.encodeAll(valueBytes);
        }
    }

    @Override
    public synchronized int writeNameBytes(final byte[] dest, int destPos) {
        if (dest == null) {
            return -1;
        }
        if (destPos < 0) {
            return -2;
        }
        // Copies the raw name bytes, so no encoding happens here.
        if (destPos + nameBytes.length > dest.length) {
            return -3;
        }
        int i = 0;
        while (i < nameBytes.length) {
            dest[destPos++] = nameBytes[i++];
        }
        return destPos;
    }

    @Override
    public synchronized int getEncodedValueLength() {
        ensureEncoded();
        return encodedValue.length;
    }

    @Override
    public synchronized byte[] getEncodedName() {
        ensureEncoded();
        if (staticName != null) {
            return null;
        }
        return encodedName.clone();
    }

    @Override
    public synchronized int writeEncodedName(final byte[] dest, int destPos) {
        if (dest == null) {
            return -1;
        }
        if (destPos < 0) {
            return -2;
        }
        ensureEncoded();
        // Checked after ensureEncoded because encodedName is null for StaticName entries.
        if (staticName != null) {
            return -3;
        }
        if (destPos + encodedName.length > dest.length) {
            return -4;
        }
        int i = 0;
        while (i < encodedName.length) {
            dest[destPos++] = encodedName[i++];
        }
        return destPos;
    }

    @Override
    public synchronized int writeValueBytes(final byte[] dest, int destPos) {
        if (dest == null) {
            return -1;
        }
        if (destPos < 0) {
            return -2;
        }
        if (destPos + valueBytes.length > dest.length) {
            return -3;
        }
        int i = 0;
        while (i < valueBytes.length) {
            dest[destPos++] = valueBytes[i++];
        }
        return destPos;
    }

    @Override
    public synchronized StaticName getStaticName() {
        return staticName;
    }
}

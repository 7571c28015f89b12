package app.codec;

import java.nio.charset.StandardCharsets;

/**
 * Checksums of string tables: the first 8 bytes of the SHA-256 of the strings, as 16 lowercase
 * hex digits. Each string is hashed as its UTF-8 bytes followed by a 0 byte, each row ends with a
 * 1 byte, so tables that only split the same text differently give different values.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    public static String checksum(final String[] strings) {
        return checksum(new String[][] { strings });
    }

    public static String checksum(final String[][] table) {
        final Sha256Digest digest = new Sha256Digest();
        for (final String[] row : table) {
            for (final String s : row) {
                digest.update(s.getBytes(StandardCharsets.UTF_8));
                digest.update(new byte[] { 0 });
            }
            digest.update(new byte[] { 1 });
        }
        final byte[] first = new byte[8];
        System.arraycopy(digest.digest(), 0, first, 0, first.length);
        return Sha256Digest.toHex(first);
    }

    public static String hash(final String[][] table) {
        return checksum(table);
    }
}

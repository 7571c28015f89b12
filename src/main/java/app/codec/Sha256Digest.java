/*
 * Computes a 32-byte digest incrementally: update copies bytes into a 64-byte buffer and passes
 * each full 64-byte block to processBlock, then digest appends padding and the message bit length
 * and writes out the eight chaining words. processBlock folds a block into those words over 64
 * rounds, using a per-instance table of round constants. The words are held in longs and masked to
 * their low 32 bits. byteCount is shared by every call and drives both the buffer position and the
 * final length field. digest does not reset the state, so reset must run before the same instance
 * hashes another message.
 */
package app.codec;

public class Sha256Digest {

    /**
     * All 32 low bits set (0xFFFFFFFF); ANDing with it keeps each long a non-negative 32-bit value
     * after additions and shifts.
     */
    protected static final long MASK_32 = buildMask32();
    /**
     * Final padding source, a single 0x80 byte followed by zeros, of which digest feeds between 1
     * and 64 bytes through update.
     */
    private final byte[] paddingBytes = new byte[64];
    /**
     * Expanded 64-word schedule, rebuilt from scratch for each block.
     */
    private final long[] messageSchedule;
    /**
     * Partial block awaiting more input; the next free slot is byteCount mod 64.
     */
    private final byte[] buffer;
    /**
     * The message length in bits as 8 big-endian bytes, filled by digest.
     */
    private final byte[] lengthBuffer;
    private final long[] roundConstants;
    private long stateA;
    private long stateB;
    private long stateC;
    private long stateD;
    private long stateE;
    private long stateF;
    private long stateG;
    private long stateH;
    /**
     * Every byte accepted by update so far, including the padding and length bytes that digest
     * feeds in.
     */
    private long byteCount;
    private static final int digestLength = 32;

    public Sha256Digest() {
        this.roundConstants = buildRoundConstants();
        // Padding is always initialized
        for (int i = 1; i < paddingBytes.length; i++)
            paddingBytes[i] = 0;
        paddingBytes[0] = (byte) 0x80;
        byteCount = 0;
        buffer = new byte[64];
        messageSchedule = new long[64];
        lengthBuffer = new byte[8];

        stateA = 0;
        stateB = 0;
        stateC = 0;
        stateD = 0;
        stateE = 0;
        stateF = 0;
        stateG = 0;
        stateH = 0;
        // reset overwrites the zeroed words with the starting chaining values and clears the
        // buffer, so a new instance is ready to hash.
        reset();
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first; for example 0xAB gives "ab"
     * and -1 gives "ff", while null or empty input gives "".
     */
    public static String toHex(byte[] src) {
        if (src == null || src.length == 0)
            return new String();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            int hiNibble = (src[i] & 0xFF) >> 4;
            if (0 <= hiNibble && hiNibble <= 9)
                out.append((char) ('0' + hiNibble));
            else
                out.append((char) ('a' + hiNibble - 10));
            int lowNibble = src[i] & 0x0F;
            if (0 <= lowNibble && lowNibble <= 9)
                out.append((char) ('0' + lowNibble));
            else
                out.append((char) ('a' + lowNibble - 10));
        }
        try {
            return out.toString();
        } finally {
            out.setLength(0);
        }
    }

    public int getDigestLength() {
        return digestLength;
    }

    /**
     * Builds the 64 constants added one per round in processBlock; entries above the int range
     * need long literals.
     */
    private static long[] buildRoundConstants() {
        long[] result = new long[64];
        result[0] = 1116352408;
        result[1] = 1899447441;
        result[2] = 3049323471L;
        result[3] = 3921009573L;
        result[4] = 961987163;
        result[5] = 1508970993;
        result[6] = 2453635748L;
        result[7] = 2870763221L;
        result[8] = 3624381080L;
        result[9] = 310598401;
        result[10] = 607225278;
        result[11] = 1426881987;
        result[12] = 1925078388;
        result[13] = 2162078206L;
        result[14] = 2614888103L;
        result[15] = 3248222580L;
        result[16] = 3835390401L;
        result[17] = 4022224774L;
        result[18] = 264347078;
        result[19] = 604807628;
        result[20] = 770255983;
        result[21] = 1249150122;
        result[22] = 1555081692;
        result[23] = 1996064986;
        result[24] = 2554220882L;
        result[25] = 2821834349L;
        result[26] = 2952996808L;
        result[27] = 3210313671L;
        result[28] = 3336571891L;
        result[29] = 3584528711L;
        result[30] = 113926993;
        result[31] = 338241895;
        result[32] = 666307205;
        result[33] = 773529912;
        result[34] = 1294757372;
        result[35] = 1396182291;
        result[36] = 1695183700;
        result[37] = 1986661051;
        result[38] = 2177026350L;
        result[39] = 2456956037L;
        result[40] = 2730485921L;
        result[41] = 2820302411L;
        result[42] = 3259730800L;
        result[43] = 3345764771L;
        result[44] = 3516065817L;
        result[45] = 3600352804L;
        result[46] = 4094571909L;
        result[47] = 275423344;
        result[48] = 430227734;
        result[49] = 506948616;
        result[50] = 659060556;
        result[51] = 883997877;
        result[52] = 958139571;
        result[53] = 1322822218;
        result[54] = 1537002063;
        result[55] = 1747873779;
        result[56] = 1955562222;
        result[57] = 2024104815;
        result[58] = 2227730452L;
        result[59] = 2361852424L;
        result[60] = 2428436474L;
        result[61] = 2756734187L;
        result[62] = 3204031479L;
        result[63] = 3329325298L;
        return result;
    }

    private static long buildMask32() {
        long result = 0;
        for (long i = 0; i < 32; i++)
            result = result | (1L << i);
        return result;
    }

    /**
     * Starts a new message by restoring the initial chaining values and zeroing the count and
     * buffer.
     */
    public void reset() {

        byteCount = 0;
        stateA = 0x6A09E667;
        stateB = 0xBB67AE85L;
        stateC = 0x3C6EF372;
        stateD = 0xA54FF53AL;
        stateE = 0x510E527F;
        stateF = 0x9B05688CL;
        stateG = 0x1F83D9AB;
        stateH = 0x5BE0CD19;

        for (int i = 0; i < buffer.length; i++)
            buffer[i] = 0;
    }

    /**
     * Null or empty arrays are ignored; otherwise the whole array is hashed.
     */
    public void update(byte[] src) {
        if (src == null || src.length <= 0)
            return;
        update(src, 0, src.length - 1);
    }

    /**
     * The third argument is the inclusive index of the last byte. srcPos 0 and lastIndex 7 hash 8
     * bytes. Any out-of-range argument returns without hashing anything.
     */
    public void update(byte[] src, int srcPos, int lastIndex) {
        if (src == null)
            return;
        if (src.length == 0)
            return;
        if (srcPos < 0)
            return;
        if (srcPos > lastIndex)
            return;
        if (lastIndex >= src.length)
            return;
        // Validation above guarantees length is at least 1 and every index from srcPos to
        // lastIndex is inside src.
        long length = lastIndex - srcPos + 1;
        int bufferPos = (int) (byteCount & 0x3F);
        byteCount = byteCount + length;
        int remaining = 64 - bufferPos;
        // Example: with byteCount 60 and 10 new bytes, remaining is 4, so 4 bytes complete the
        // block, the loop below finds no full block, and the last 6 bytes land in buffer[0..5],
        // leaving byteCount 70.
        if (length >= remaining) {
            // Fill the rest of the buffer up to a full block
            int offset = srcPos;
            for (int i = 0; i < remaining; i++) {
                buffer[bufferPos++] = src[offset++];
            }
            processBlock(buffer, 0);
            // Process full blocks as needed
            while (offset + 63 <= lastIndex) {
                processBlock(src, offset);
                offset = offset + 64;
            }
            // Setup to buffer any remaining data
            bufferPos = 0;
            srcPos = offset;
        }
        // Counts the bytes left to buffer, always fewer than 64 here.
        int leftToBuffer = (lastIndex - srcPos) + 1;
        if (leftToBuffer > 0) {
            int offset = srcPos;
            for (int i = 0; i < leftToBuffer; i++) {
                buffer[bufferPos++] = src[offset++];
            }
        }
    }

    /**
     * Reads 64 bytes starting at offset, so src must hold at least offset+64 bytes.
     */
    private void processBlock(byte[] src, int offset) {
        // Setup message schedule for block
        for (int i = 0; i < 16; i++) {
            // Packs four bytes big-endian into one word; & 0xFF stops sign extension of negative
            // bytes.
            messageSchedule[i] = ((long) (src[offset + (i * 4)] & 0xFF)) << 24L;
            messageSchedule[i] |= ((long) (src[offset + (i * 4) + 1] & 0xFF)) << 16L;
            messageSchedule[i] |= ((long) (src[offset + (i * 4) + 2] & 0xFF)) << 8L;
            messageSchedule[i] |= src[offset + (i * 4) + 3] & 0xFF;
        }

        // Expand message schedule for the block
        for (int i = 16; i < 64; i++) {
            long s0 = messageSchedule[i - 2];
            // For a value below 2^32, (x >> n) | (x << (32 - n)) holds the 32-bit right rotation
            // in its low 32 bits; the extra high bits are removed by the mask on the stored word.
            long s1 = ((s0 >> 17) | (s0 << 15)) ^ ((s0 >> 19) | (s0 << 13)) ^ (s0 >> 10);
            long s2 = messageSchedule[i - 7] + s1;
            s0 = messageSchedule[i - 15];
            s1 = ((s0 >> 7) | (s0 << 25)) ^ ((s0 >> 18) | (s0 << 14)) ^ (s0 >> 3);
            messageSchedule[i] = (s2 + s1 + messageSchedule[i - 16]) & MASK_32;
        }

        long a = stateA;
        long b = stateB;
        long c = stateC;
        long d = stateD;
        long e = stateE;
        long f = stateF;
        long g = stateG;
        long h = stateH;

        for (int i = 0; i < 64; i++) {
            long s1 = ((e >> 6) | (e << 26)) ^ ((e >> 11) | (e << 21)) ^ ((e >> 25) | (e << 7));
            s1 = s1 & MASK_32; // sigma 1
            long ch = (e & f) ^ ((~e) & g); // choice
            // temp1 is not masked because only its low 32 bits reach e and a, which are masked.
            long temp1 = h + s1 + ch + roundConstants[i] + messageSchedule[i];
            long s0 = ((a >> 2) | (a << 30)) ^ ((a >> 13) | (a << 19)) ^ ((a >> 22) | (a << 10));
            s0 = s0 & MASK_32; // sigma 0
            long maj = (a & b) ^ (a & c) ^ (b & c); // majority
            long temp2 = s0 + maj;

            h = g;
            g = f;
            f = e;
            e = (d + temp1) & MASK_32;
            d = c;
            c = b;
            b = a;
            a = (temp1 + temp2) & MASK_32;
        }

        // Adds the round results into the chaining words, keeping 32 bits of each sum.
        stateA = (stateA + a) & MASK_32;
        stateB = (stateB + b) & MASK_32;
        stateC = (stateC + c) & MASK_32;
        stateD = (stateD + d) & MASK_32;
        stateE = (stateE + e) & MASK_32;
        stateF = (stateF + f) & MASK_32;
        stateG = (stateG + g) & MASK_32;
        stateH = (stateH + h) & MASK_32;
    }

    /**
     * Returns false and changes no state when dest is null or not exactly 32 bytes long.
     */
    public boolean digest(byte[] dest) {

        if (dest == null)
            return false;
        if (dest.length != digestLength)
            return false;

        // The bit length is captured before padding because the padding updates below raise
        // byteCount.
        long bitCount = byteCount * 8;
        lengthBuffer[0] = (byte) ((bitCount >> 56) & 0xFF);
        lengthBuffer[1] = (byte) ((bitCount >> 48) & 0xFF);
        lengthBuffer[2] = (byte) ((bitCount >> 40) & 0xFF);
        lengthBuffer[3] = (byte) ((bitCount >> 32) & 0xFF);
        lengthBuffer[4] = (byte) ((bitCount >> 24) & 0xFF);
        lengthBuffer[5] = (byte) ((bitCount >> 16) & 0xFF);
        lengthBuffer[6] = (byte) ((bitCount >> 8) & 0xFF);
        lengthBuffer[7] = (byte) (bitCount & 0xFF);

        // Pads so the used length ends at 56 mod 64, leaving room for 8 length bytes; 3 bytes
        // hashed gives 53 padding bytes, while 60 bytes gives 60 and spills into a second block.
        int start = (int) (byteCount & 0x3f);
        int length;
        if (start < 56) {
            length = 56 - start;
        } else {
            length = 120 - start;
        }

        // The 8 length bytes complete the final block, so after these calls processBlock has
        // consumed all input and the buffer is empty.
        update(paddingBytes, 0, length - 1);
        update(lengthBuffer, 0, 7);

        // Each chaining word is written big-endian, A first through H last.
        dest[0] = (byte) ((stateA >> 24) & 0xff);
        dest[1] = (byte) ((stateA >> 16) & 0xff);
        dest[2] = (byte) ((stateA >> 8) & 0xff);
        dest[3] = (byte) (stateA & 0xff);
        dest[4] = (byte) ((stateB >> 24) & 0xff);
        dest[5] = (byte) ((stateB >> 16) & 0xff);
        dest[6] = (byte) ((stateB >> 8) & 0xff);
        dest[7] = (byte) (stateB & 0xff);
        dest[8] = (byte) ((stateC >> 24) & 0xff);
        dest[9] = (byte) ((stateC >> 16) & 0xff);
        dest[10] = (byte) ((stateC >> 8) & 0xff);
        dest[11] = (byte) (stateC & 0xff);
        dest[12] = (byte) ((stateD >> 24) & 0xff);
        dest[13] = (byte) ((stateD >> 16) & 0xff);
        dest[14] = (byte) ((stateD >> 8) & 0xff);
        dest[15] = (byte) (stateD & 0xff);
        dest[16] = (byte) ((stateE >> 24) & 0xff);
        dest[17] = (byte) ((stateE >> 16) & 0xff);
        dest[18] = (byte) ((stateE >> 8) & 0xff);
        dest[19] = (byte) (stateE & 0xff);
        dest[20] = (byte) ((stateF >> 24) & 0xff);
        dest[21] = (byte) ((stateF >> 16) & 0xff);
        dest[22] = (byte) ((stateF >> 8) & 0xff);
        dest[23] = (byte) (stateF & 0xff);
        dest[24] = (byte) ((stateG >> 24) & 0xff);
        dest[25] = (byte) ((stateG >> 16) & 0xff);
        dest[26] = (byte) ((stateG >> 8) & 0xff);
        dest[27] = (byte) (stateG & 0xff);
        dest[28] = (byte) ((stateH >> 24) & 0xff);
        dest[29] = (byte) ((stateH >> 16) & 0xff);
        dest[30] = (byte) ((stateH >> 8) & 0xff);
        dest[31] = (byte) (stateH & 0xff);

        return true;
    }

    /**
     * Always returns a fresh 32-byte array, since the length check in digest(byte[]) always passes
     * here.
     */
    public byte[] digest() {
        byte[] result = new byte[digestLength];
        digest(result);
        return result;
    }

}

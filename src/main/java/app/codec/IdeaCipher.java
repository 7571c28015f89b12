/*
 * Processes 8-byte blocks with the IDEA round structure. init checks the key material and builds a
 * KeySchedule of 16-bit subkeys, and processBlock checks the arrays before cryptBlock runs.
 * cryptBlock packs the input bytes into four 16-bit words held in instance fields, applies four
 * cipherRound calls and a final output step, and writes the words back out as bytes. The
 * arithmetic is addition modulo 2^16, multiplication modulo 2^16+1 with 0 standing for 2^16, and
 * additive negation, and the schedule also uses modInverse. The words and temporaries are fields,
 * so one instance must not process two blocks at the same time.
 */
package app.codec;

import java.security.KeyException;

import qhs.api.BlockAlgorithm;
import app.codec.api.CipherParameters;
import qhs.api.KeyMaterial;

/**
 * This {@code class} processes 8 byte blocks using the IDEA cipher
 * algorithm and key schedule.
 *
 */
public class IdeaCipher
 implements BlockAlgorithm
{
    
    // constants
    // =========
    
    public static final int BLOCK_SIZE = 8;
    
    /**
     * 65537 is prime, so every nonzero 16-bit value has a multiplicative inverse modulo it, which
     * modInverse relies on.
     */
    private static final int MODULUS = 0x10001;
    
    /**
     * Used by negMod16, where 2^16 − u is the additive negative of u modulo 2^16.
     */
    private static final int TWO_16 = 0x10000;
    
    private static final int BYTE_MASK = 0xff;
    private static final int MAX_UNSIGNED_16 = 0xffff;
    
    /**
     * Shifting the top byte down with >>> leaves the long 0xff with no sign bits, and the next two
     * masks follow the same pattern.
     */
    private static final long MASK_8 = 
        (0xff00000000000000L) >>> 56;  // byte mask
    private static final long MASK_16 = 
        (0xffff000000000000L) >>> 48;  // unsigned 16 bit mask
    private static final long MASK_32 = 
        (0xffffffff00000000L) >>> 32;  // unsigned 32 bit mask
    
    // private data
    // ============
    
    private KeySchedule keySchedule = null;
    
    
    // block processing
    private int word1, word2, word3, word4;
    /**
     * The word and temp fields carry the block state between cryptBlock and cipherRound, so the
     * order of calls inside cryptBlock defines the result.
     */
    private int temp1, temp2, temp3, temp4; // temporary holding for intermediate computations
    

    
    // helper methods
    // ==============


    
    private static int negMod16(
        final int u)
    {

        // calculate modulus 2^16 result using unsigned arithmetic
        // =======================================================
        return TWO_16 - u;

    } // method

    
    
    /**
     * Masking keeps the low 16 bits, so 0xffff + 2 = 0x10001 becomes 1.
     */
    private static int addMod16(
        final int u,
        final int v)
    {
        
        // calculate modulus 2^16 result using modified unsigned arithmetic
        // ================================================================
        return (u + v) & MAX_UNSIGNED_16;
        
    } // method
    
    
    /**
     * 0 stands for 2^16. Since 2^16 ≡ −1 modulo 65537, 0·v gives 65537 − v masked to 16 bits. For
     * example, u=0 and v=1 gives 65536 & 0xffff = 0, which is 2^16 again, and u=v=0 gives 1
     * because (−1)·(−1)=1.
     */
    private static int mulMod16(
        final int u,
        final int v)
    {

        if (
            u == 0)
        {

            // calculate values using unsigned arithmetic
            // ==========================================
            return (MODULUS - v) & MAX_UNSIGNED_16; // 2^16 + 1 = 65537

            
        } // if
        else
        if (
            v == 0)
        {

            // calculate values using unsigned arithmetic
            // ==========================================
            return (MODULUS - u) & MAX_UNSIGNED_16; // 2^16 + 1 = 65537
            
        } // else if

        // calculate values using unsigned arithmetic
        // ==========================================
        long p = (long)u * (long)v;
        
        // The product is split as high·2^16 + low. Because 2^16 ≡ −1 modulo 65537, it equals low −
        // high.
        long p2 = p >> 16;
        
        p2 = p2 & MASK_16; // high
        
        p = p & MASK_16; // low
        
        long delta = 0L;
        
        delta = p - p2;

        // For example, u=0x8000 and v=4 give p=0x20000, so high=2 and low=0. delta is −2, becomes
        // 65535, and 32768·4 mod 65537 is indeed 65535.
        if (
            delta < 0L)
        {

            delta = MODULUS + delta;

        } // if

        // return result
        // =============
        return (int)(delta & MASK_16); // mod 2^16
        
    } // method
        

    
    /** Multiplicative inverse modulo 2^16 + 1.
     */
    private static int modInverse(
        final int u)
    {

        // 0, which stands for 2^16 ≡ −1, and 1 are their own inverses, so both are returned
        // unchanged.
        if (
            u <= 1)
        {

            // return result
            // =============
            return u;
            
        } // if

        // calculate key value using unsigned arithmetic
        // =============================================
        int x1 = MODULUS; // 2^16 + 1 = 65537
        // Extended Euclid on (65537, u). y1 tracks the coefficient of u, and when y2 reaches 0
        // that coefficient is u's inverse, possibly negative.
        int x2 = 1;
        int y1 = 0;
        int y2 = u;
        
        while (
            y2 > 0)
        {
            
            // Trace for u=3: the steps give q=21845, then 1, then 2. y1 ends at 21846, and 3·21846
            // = 65538 ≡ 1.
            int q = x1 / y2;
            int t3 = x1 % y2;
            int t2 = y1 - (q * x2);
            
            y1 = x2;
            
            x1 = y2;
            y2 = t3;
            x2 = t2;
            
        } // while
        
        // test for positive result
        // ========================
        if (
            y1 < 0)
        {

            // adjust to positive value
            // ========================
            y1 += MODULUS; // 2^16 + 1 = 65537
        
        } // if

        // return result
        // =============
        return y1 & MAX_UNSIGNED_16;
        
    } // method
        
    

    // block processing
    // ================

    
    
    private void checkBlocks(
        final byte[] input,
        final byte[] output)
    throws KeyException
    {

        // test for invalid parameters
        // ===========================
        if (
            input == null)
        {

            // invalid parameter
            // =================
            throw new IllegalArgumentException("5-1.");
            
        } // if

        // test for invalid block size
        // ===========================
        if (
            input.length != BLOCK_SIZE)
        {
            
            // invalid block size
            // ==================
            throw new IllegalArgumentException("5-2." + BLOCK_SIZE);
            
        } // if
        
        // test for invalid parameters
        // ===========================
        if (
            output == null)
        {

            // invalid parameter
            // =================
            throw new IllegalArgumentException("5-3.");
            
        } // if

        // test for invalid block size
        // ===========================
        if (
            output.length != BLOCK_SIZE)
        {
            
            // invalid block size
            // ==================
            throw new IllegalArgumentException("5-4." + BLOCK_SIZE);
            
        } // if
        
        // test for key schedule initialised
        // =================================
        if (
            this.keySchedule == null)
        {

            // key schedule initialisation error
            // =================================
            throw new KeyException("5-5.");
            
        } // if
        
    } // method
    

    
    /**
     * Rejects null or non-8-byte arrays with IllegalArgumentException, and throws KeyException
     * when init has not produced a schedule.
     */
    @Override
    public void processBlock(
        final byte[] input,
        final byte[] output)
    throws KeyException
    {
        
        checkBlocks(input, output); // throws KeyException, IllegalArgumentsException
        
        // Reads the schedule's private array directly, so no copy is made per block, unlike
        // getSubkeys.
        cryptBlock(this.keySchedule.subkeys, input, output);
        
    } // method

    

    /**
     * Always throws UnsupportedOperationException, whatever the arguments.
     */
    @Override
    public void verifySecret(byte[] input, byte[] output)
        throws KeyException
    {

        // test for verification supported
        // ===============================
        throw new UnsupportedOperationException("7.");
        
    } // method
    
    
    
    /** Process a block with the given subkeys, without checking the blocks.
     */
    public void processBlock(
        final int[] subkeys,
        final byte[] input,
        final byte[] output)
    throws KeyException
    {
        
        // No checks are made here. subkeys must hold at least 28 entries and both arrays at least
        // 8 bytes, otherwise ArrayIndexOutOfBoundsException is thrown partway, possibly after some
        // output bytes are written.
        cryptBlock(subkeys, input, output);
        
    } // method

    
    
    /**
     * Applies one round using the six subkeys from index i onward. The first four mix the words by
     * multiply and add, and the last two feed the multiply-add step built from word1^word3 and
     * word2^word4.
     */
    private void cipherRound(
        final int subkeys[],
        final int i)
    {

        word1 = mulMod16(word1, subkeys[i]);
        word2 = addMod16(word2, subkeys[i + 1]);
        word3 = addMod16(word3, subkeys[i + 2]);
        word4 = mulMod16(word4, subkeys[i + 3]);
        
        // temp1 and temp2 depend only on the XORs of word pairs, so XORing temp3 or temp2 into
        // both words of a pair leaves those XORs unchanged.
        temp1 = mulMod16(subkeys[i + 4], word1 ^ word3);
        
        temp4 = addMod16(temp1, word2 ^ word4);
        
        temp2 = mulMod16(subkeys[i + 5], temp4);
    
        temp3 = addMod16(temp1, temp2);
    
        word1 = word1 ^ temp3;
        
        // word2's new value is saved in temp1 before word2 is overwritten. Without this, word3
        // would be built from the already-changed word2.
        temp1 = word2 ^ temp2;

        // The round leaves the two middle words swapped: the new word2 comes from word3 and the
        // new word3 comes from word2.
        word2 = word3 ^ temp3;
        
        word3 = temp1;
    
        word4 = word4 ^ temp2;
    
    } // method

    
    
    /**
     * Uses subkeys 0 to 27 only: four rounds of six and a four-key output step.
     */
    private void cryptBlock(
        final int[] subkeys,
        final byte[] input,
        final byte[] output)
    {
        
        // Each word is two input bytes, high then low, taken from a fixed permuted order. The mask
        // stops sign extension, so byte −128 gives 128, not −128.
        this.word1 = input[5] & BYTE_MASK;
        this.word1 = word1 << 8;
        this.word1 = word1 | (input[1] & BYTE_MASK);
        
        this.word2 = input[4] & BYTE_MASK;
        this.word2 = word2 << 8;
        this.word2 = word2 | (input[7] & BYTE_MASK);
        
        this.word3 = input[3] & BYTE_MASK;
        this.word3 = word3 << 8;
        this.word3 = word3 | (input[0] & BYTE_MASK);
        
        this.word4 = input[6] & BYTE_MASK;
        this.word4 = word4 << 8;
        this.word4 = word4 | (input[2] & BYTE_MASK);
        
        // The rounds start at offsets 0, 6, 12 and 18, so each uses its own six consecutive
        // subkeys.
        cipherRound(subkeys, 0);

        cipherRound(subkeys, 6);
        
        cipherRound(subkeys, 12);
        
        cipherRound(subkeys, 18);
        
        // The additive subkeys are crossed, with 26 going to word2 and 25 to word3.
        word1 = mulMod16(word1, subkeys[24]);
        word2 = addMod16(word2, subkeys[26]);
        word3 = addMod16(word3, subkeys[25]);
        word4 = mulMod16(word4, subkeys[27]);
        
        {
            // Splits each word into high and low bytes. For example, word1 = 0x1234 writes 0x12 to
            // output[5] and 0x34 to output[1], the same positions it was read from.
            int i = word1 >> 8;
        
            i = i & BYTE_MASK;
        
            output[5] = (byte)i;
        
            i = word1 & BYTE_MASK;
            output[1] = (byte)i;
            }
        
            {
                // word3 goes to the positions word2 was read from, and word2 to word3's, so the
                // middle words come out crossed.
                int i = word3 >> 8;
        
                i = i & BYTE_MASK;
        
                output[4] = (byte)i;
        
                i = word3 & BYTE_MASK;
                output[7] = (byte)i;
            }
        
            {
                int i = word2 >> 8;
        
                i = i & BYTE_MASK;
        
                output[3] = (byte)i;
        
                i = word2 & BYTE_MASK;
                output[0] = (byte)i;
            }
        
            {
                int i = word4 >> 8;
        
                i = i & BYTE_MASK;
        
                output[6] = (byte)i;
        
                i = word4 & BYTE_MASK;
                output[2] = (byte)i;
            }
        
    } // method
        
    
    
    
    // interface implementations (BlockAlgorithm)
    // =========================
    
    
    @Override
    public String getAlgorithm()
    {
        
        // return result
        // =============
        return "IDEA".toUpperCase();

    } // method
        
      
    
    /**
     * direction is not read, so both directions get the same schedule. Each call builds a fresh
     * schedule, replacing any earlier one.
     */
    @Override
    public void init(
        final int direction,
        final KeyMaterial material)
    {

        // test for key provided
        // =====================
        if (
            material == null)
        {

            // key material not supplied
            // =========================
            throw new IllegalArgumentException("3.");

        } // if

        // test for valid key
        // ==================
        if (
            (material instanceof KeyBlob) == false)
        {
            
            // unsupported key algorithm
            // =========================
            throw new IllegalArgumentException("4.");
            
        } // if

        // create key schedule
        // ===================
        final KeySchedule schedule = IdeaCipher.newKeySchedule();
        
        // initialise key schedule; a key it refuses leaves none, so blocks fail with "5-5."
        // =================================================================================
        this.keySchedule = schedule.setKey(material.getData()) ? schedule : null;
        
    } // method

    
    
    /**
     * parameters and aux are not read, and the result equals the two-argument init.
     */
    public void init(
        final int direction, 
        final KeyMaterial material, 
        final CipherParameters parameters, 
        final StreamCipher aux)
    {

        // pass-through call
        // =================
        init(direction, material);
        
    } // method
    

    /**
     * aux is not read.
     */
    public void init(
        final int direction, 
        final KeyMaterial material, 
        final StreamCipher aux)
    {

        // pass-through call
        // =================
        init(direction, material);
        
    } // method
    

    /**
     * parameters are not read.
     */
    public void init(
        final int direction, 
        final KeyMaterial material, 
        final CipherParameters parameters)
    {

        // pass-through call
        // =================
        init(direction, material);
        
    } // method
    

    
    /**
     * The 16-byte size matches what KeySchedule.setKey accepts. Any other length makes setKey
     * return false.
     */
    protected static int getKeySize()
    {
        
        
        // return key size in bytes
        // ========================
        return KeySchedule.KEY_BYTES;
        
    } // method
    
      
    
    /**
     * @return int
     */
    @Override
    public int getBlockSize()
    {
        
        // return result
        // =============
        return BLOCK_SIZE;
        
    } // method
      
    
    
    /** Create {@linkplain IdeaCipher.KeySchedule} object.
     * 
     * @return IdeaCipher.KeySchedule
     */
    public static KeySchedule newKeySchedule()
    {

        // return result
        // =============
        return new KeySchedule();
        
    } // method
    

    
    /** This {@code class} implements a key schedule for the IDEA
     * cipher.
     *
     */
    public static class KeySchedule
    {

        // constants
        //==========
        
        public static final int KEY_BYTES = 16;
        
        // instance data
        // =============
        
        // key generation
        private final int[] subkeys = new int[52]; // key schedule
        
        
        // setter / getter
        //================
        
        
        public int getKeyLength()
        {

            // return result
            // =============
            return KEY_BYTES;

        } // method

        
        /**
         * Returns a copy, so changes to the returned array do not reach the schedule. The copy can
         * be passed to the unchecked processBlock overload.
         */
        public int[] getSubkeys()
        {

            // return defensive copy
            // =====================
            return this.subkeys.clone();
            
        } // method
        
        
        
        /** Initialise key schedule.
         * 
         * @param key
         * @return boolean
         */
        public boolean setKey(
            final byte[] key)
        {

            // test for key provided
            // =====================
            if (
                key == null)
            {

                // test failed
                // ===========
                return false;
                
            } // if
            
            // validate key length
            // ===================
            if (
                key.length != KeySchedule.KEY_BYTES)
            {
                
                // invalid key length
                // ==================
                return false;
                
            } // if
            
            // expand key
            // ==========
            expandKey(key);
            
            // return result
            // =============
            return true;
            
        } // method
        
        

        /**
         * Packs the 16 key bytes into four 32-bit words in permuted order, treated together as one
         * 128-bit value. Three times, it writes eight 16-bit slices into z and rotates the value.
         * It then fills subkeys 0 to 27 from the final value and from z[0..23].
         */
        private void expandKey(
            final byte[] key)
        {

            long x1 = 0L;
            long x2 = 0L;
            long x3 = 0L;
            long x4 = 0L;

            // The loop writes only indices 0 to 23, and the schedule steps read only those.
            int[] z = new int[52];
            
            // split key into 4 words
            // ======================
            x1 = key[4] & MASK_8;
            // x1 is built from key bytes 4, 7, 11 and 13, high to low. The MASK_8 mask stops a
            // negative byte from setting the upper bits of the long.
            x1 = x1 << 24;
            x2 = key[7] & MASK_8;
            x2 = x2 << 16;
            x3 = key[11] & MASK_8;
            x3 = x3 << 8;
            x4 = key[13] & MASK_8;
            x1 = x1 | x2 | x3 | x4;

            // Keeps each word an unsigned 32-bit value in the long. The later shifts depend on
            // this.
            x1 = x1 & MASK_32;
            
            // x2 is built from key bytes 3, 14, 5 and 15.
            x2 = key[3] & MASK_8;
            x2 = x2 << 24;
            x3 = key[14] & MASK_8;
            x3 = x3 << 16;
            x4 = key[5] & MASK_8;
            x4 = x4 << 8;
            x2 = x2 | x3 | x4 | (key[15] & MASK_8);
            
            x2 = x2 & MASK_32;
            
            // x3 is built from key bytes 0, 9, 6 and 12.
            x3 = key[0] & MASK_8;
            x3 = x3 << 24;
            x4 = key[9] & MASK_8;
            x4 = x4 << 16;
            x3 = x3 | x4;
            
            x4 = key[6] & MASK_8;
            x4 = x4 << 8;
            x3 = x3 | x4;
            
            x3 = x3 | (key[12] & MASK_8);
            
            x3 = x3 & MASK_32;
            
            // x4 is built from key bytes 2, 10, 8 and 1, using x5 as a scratch holder.
            long x5 = key[2] & MASK_8;
            x5 = x5 << 24;
            x4 = x5;
            
            x5 = key[10] & MASK_8;
            x5 = x5 << 16;
            x4 = x4 | x5;
            
            x5 = key[8] & MASK_8;
            x5 = x5 << 8;
            x4 = x4 | x5;
            
            x4 = x4 | (key[1] & MASK_8);

            x4 = x4 & MASK_32;

            // Pass index 0 writes z[0..7], pass 8 writes z[8..15], and pass 16 writes z[16..23].
            // Each pass rotates the 128-bit value before the next.
            for (final int index : new int[] {0, 8, 16})
            {

                // Each 32-bit word gives two 16-bit slices, high first, so x1 supplies z[index]
                // and z[index+1].
                x5 = x1 >> 16;
                x5 = x5 & MASK_16;
                z[index] = (int)x5;
            
                x5 = x1 & MASK_16;
                z[index + 1] = (int)x5;
            
                x5 = x2 >> 16;
                x5 = x5 & MASK_16;
                z[index + 2] = (int)x5;
            
                x5 = x2 & MASK_16;
                z[index + 3] = (int)x5;
            
                x5 = x3 >> 16;
                x5 = x5 & MASK_16;
                z[index + 4] = (int)x5;
            
                x5 = x3 & MASK_16;
                z[index + 5] = (int)x5;
            
                x5 = x4 >> 16;
                x5 = x5 & MASK_16;
                z[index + 6] = (int)x5;
            
                x5 = x4 & MASK_16;
                z[index + 7] = (int)x5;
            
                // x1's top 23 bits are saved in x5 before x1 is overwritten, because they wrap
                // around into x4 at the end of the rotation.
                x5 = x1 >> 9;
                x5 = 0L | (x5);
            
                x1 = x1 << 23;
                x1 = 0L | (x1);
            
                x1 = x1 | (x2 >> 9);
                // Shifting a 32-bit value left by 23 reaches bit 54, so masking back to 32 bits
                // drops the bits that moved into the next word. Together with the >> 9 from the
                // following word, this rotates the 128 bits left by 23.
                x1 = x1 & MASK_32;
            
                x2 = x2 << 23;
                x2 = 0L | (x2);
            
                x2 = x2 | (x3 >> 9);
                x2 = x2 & MASK_32;
            
                x3 = x3 << 23;
                x3 = 0L | (x3);
            
                x3 = x3 | (x4 >> 9);
                x3 = x3 & MASK_32;
            
                x4 = x4 << 23;
                x4 = 0L | x4;
            
                // Completes the wrap-around: old x1's top 23 bits become x4's low bits.
                x4 = x4 | x5;
                x4 = x4 & MASK_32;
                
            } // for
            
            // calculate key schedule
            // ======================
            this.subkeys[0] = modInverse(((int)(x1 >> 16)) & MAX_UNSIGNED_16);
            // The first four subkeys come from the value after all three rotations, which was
            // never stored in z. They are the inverse or negative of its first four 16-bit slices.
            this.subkeys[1] = negMod16(((int)(x1 & MAX_UNSIGNED_16)));
            this.subkeys[2] = negMod16(((int)(x2 >> 16)) & MAX_UNSIGNED_16);
            this.subkeys[3] = modInverse(((int)(x2 & MAX_UNSIGNED_16)));
            this.subkeys[4] = z[22];
            this.subkeys[5] = z[23];
            
            // i is the next free subkey slot. After the loop and the last four assignments it
            // stops at 28.
            int i = 6;
            
            // Groups of z are taken in reverse order: r=3 writes subkeys 6 to 11 as the inverse of
            // z[18], the negatives of z[20] and z[19], the inverse of z[21], then z[16] and z[17].
            for (int r = 3;
                 r > 0; r--)
            {

                int j = r * 6;

                // A z value of 0 makes negMod16 return 65536. The mask in addMod16 later reduces
                // 65536 + w back to w.
                this.subkeys[i++] = modInverse(z[j]);
                this.subkeys[i++] = negMod16(z[j + 2]);
                this.subkeys[i++] = negMod16(z[j + 1]);
                this.subkeys[i++] = modInverse(z[j + 3]);

                int k = (r - 1) * 6;

                this.subkeys[i++] = z[k + 4];
                this.subkeys[i++] = z[k + 5];

            } // for
            
            // The last four subkeys, 24 to 27, come from z[0..3], with the two negated middle
            // values swapped like the groups in the loop.
            this.subkeys[i++] = modInverse(z[0]);
            this.subkeys[i++] = negMod16(z[1]);
            this.subkeys[i++] = negMod16(z[2]);
            this.subkeys[i++] = modInverse(z[3]);
            
        } // method

        
        
    } // class
    
    
} // class

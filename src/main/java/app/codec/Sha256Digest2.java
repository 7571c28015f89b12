package app.codec;

/**
 * Streaming SHA-256 digest. Each hash word is kept in a long and held in [0, 2^32) after every
 * block. byteCount mod 64 is how many bytes wait in buffer.
 */
public class Sha256Digest2 // An implementation of the SHA-2 256 hash function.
{
    private static final int DIGEST_SIZE = 32; // digest length in bytes
    /**
     * Reused for every block. Entries are 32-bit values stored in longs so no sign bit interferes.
     */
    private final long[] schedule;
    private final long[] roundConstants; // pre-processed round constants
    protected static final long mask32 = createMask32(); // pre-processed 32-bit mask
    private final byte[] lengthBuffer; // an intermediate buffer for processing the length
    private final byte[] buffer; // an intermediate buffer for collecting the message bytes to be hashed
    private final byte[] padding; // an intermediate buffer for supplying padding bytes for processing the message

    // non-static internal state based on the message
    private long byteCount; // the number of message bytes processed or bytes inserted into the buffer

    // non-static internal hash state updated while processing the message
    private long hash0, hash1, hash2, hash3, hash4, hash5, hash6, hash7;

    /**
     * Caller must ensure offset + 63 < block.length. Reads exactly 64 bytes.
     */
    private void processBlock( byte[] block, int offset ) // Processes a 64-byte block from the provided byte array.
    {
        // The & 0xffL drops Java's byte sign extension. Bytes 0x01 0x02 0x03 0x04 give 0x01020304
        // (big-endian).
        for ( int t = 0; t < 16; ++t ) // Prepare the message schedule for the first 16 steps.
        {
            // Concatenate four successive 8-bit values to form each 32-bit value for the message schedule
            // through the first 16 steps.
            schedule[ t ] = ( block[ offset + t * 4 ] & 0xffL ) << 24;
            schedule[ t ] |= ( block[ offset + t * 4 + 1 ] & 0xffL ) << 16;
            schedule[ t ] |= ( block[ offset + t * 4 + 2 ] & 0xffL ) << 8;
            schedule[ t ] |= block[ offset + t * 4 + 3 ] & 0xffL;
        }

        for ( int t = 16; t < 64; ++t )
        {
            // Fill the message schedule for the remaining steps.
            long s0 = schedule[ t - 15 ];
            long s1 = schedule[ t - 2 ];
            // For x < 2^32, x >> n | x << (32 - n) holds the right rotation by n in its low 32
            // bits. The extra high bits from the left shift are cut by the mask below.
            long sigma0 = ( s0 >> 7 | s0 << 25 ) ^ ( s0 >> 18 | s0 << 14 ) ^ s0 >> 3;
            long sigma1 = ( s1 >> 17 | s1 << 15 ) ^ ( s1 >> 19 | s1 << 13 ) ^ s1 >> 10;
            // + binds tighter than &, so the whole sum is reduced mod 2^32. Carries only move
            // upward, so masking once at the end keeps the low 32 bits exact.
            schedule[ t ] = sigma1 + schedule[ t - 7 ] + sigma0 + schedule[ t - 16 ] & mask32;
        }

        // Define local working variables initialized to the SHA-2 256 intermediate hash.
        long a = this.hash0;
        long b = this.hash1;
        long c = this.hash2;
        long d = this.hash3;
        long e = this.hash4;
        long f = this.hash5;
        long g = this.hash6;
        long h = this.hash7;

        for ( int j = 0; j < 64; ++j ) // Run the 64 compression rounds over the message schedule.
        {
            // Compute the first temporary value of the round.
            long sigma0 = e >> 6 | e << 26;
            long sigma1 = e >> 11 | e << 21;
            long sigma2 = e >> 25 | e << 7;
            long ch = e & f ^ ~e & g;
            // t1 and t2 may carry stray bits above bit 31 from the shifts and from ~e. The new e
            // and a are masked at the end of the round, so only the low 32 bits survive.
            long t1 = h + ( sigma0 ^ sigma1 ^ sigma2 & mask32 ) + ch + roundConstants[ j ] + schedule[ j ];

            // Compute the second temporary value of the round.
            sigma0 = a >> 2 | a << 30;
            sigma1 = a >> 13 | a << 19;
            sigma2 = a >> 22 | a << 10;
            long maj = a & b ^ a & c ^ b & c;
            long t2 = ( sigma0 ^ sigma1 ^ sigma2 & mask32 ) + maj;

            // Order matters: e takes the old d before the next line overwrites d, and every shift
            // uses values from this round.
            h = g; g = f; f = e; e = d + t1 & mask32;
            d = c; c = b; b = a; a = t1 + t2 & mask32;
        }

        // Feed-forward addition, taken mod 2^32.
        this.hash0 = this.hash0 + a & mask32; // Update the SHA-256 intermediate hash.
        this.hash1 = this.hash1 + b & mask32;
        this.hash2 = this.hash2 + c & mask32;
        this.hash3 = this.hash3 + d & mask32;
        this.hash4 = this.hash4 + e & mask32;
        this.hash5 = this.hash5 + f & mask32;
        this.hash6 = this.hash6 + g & mask32;
        this.hash7 = this.hash7 + h & mask32;
    }

    public Sha256Digest2() // Creates a new digest for generating SHA-2 (256-bit) based values.
    {
        this.padding = new byte[ 64 ];
        this.roundConstants = createRoundConstants();
        this.lengthBuffer = new byte[ 8 ];

        // Padding is a single 0x80 byte followed by zeros.
        this.padding[ 0 ] = (byte) 0x80;
        for ( int i = 1; i < this.padding.length; ++i )
        { this.padding[ i ] = 0; }

        this.buffer = new byte[ 64 ];
        this.schedule = new long[ 64 ];

        this.hash0 = 0; this.hash1 = 0;
        this.hash2 = 0; this.hash3 = 0;
        this.hash4 = 0; this.hash5 = 0;
        this.hash6 = 0; this.hash7 = 0;

        // Sets the real initial hash values and clears the buffer. The zero assignments above are
        // overwritten here.
        this.reset();
    }

    public void reset() // Resets the digest state for hashing another message.
    {
        this.byteCount = 0;

        this.hash0 = 0x6a09e667L; this.hash1 = 0xbb67ae85L;
        this.hash2 = 0x3c6ef372L; this.hash3 = 0xa54ff53aL;
        this.hash4 = 0x510e527fL; this.hash5 = 0x9b05688cL;
        this.hash6 = 0x1f83d9abL; this.hash7 = 0x5be0cd19L;

        for( int i = 0; i < buffer.length; ++i )
        { this.buffer[ i ] = 0; }
    }

    private static long[] createRoundConstants()
    {
        long[] constants = new long[ 64 ];
        constants[ 0 ] = 1116352408; constants[ 1 ] = 1899447441;
        constants[ 2 ] = 3049323471L; constants[ 3 ] = 3921009573L;
        constants[ 4 ] = 961987163; constants[ 5 ] = 1508970993;
        constants[ 6 ] = 2453635748L; constants[ 7 ] = 2870763221L;
        constants[ 8 ] = 3624381080L; constants[ 9 ] = 310598401;
        constants[ 10 ] = 607225278; constants[ 11 ] = 1426881987;
        constants[ 12 ] = 1925078388; constants[ 13 ] = 2162078206L;
        constants[ 14 ] = 2614888103L; constants[ 15 ] = 3248222580L;
        constants[ 16 ] = 3835390401L; constants[ 17 ] = 4022224774L;
        constants[ 18 ] = 264347078; constants[ 19 ] = 604807628;
        constants[ 20 ] = 770255983; constants[ 21 ] = 1249150122;
        constants[ 22 ] = 1555081692; constants[ 23 ] = 1996064986;
        constants[ 24 ] = 2554220882L; constants[ 25 ] = 2821834349L;
        constants[ 26 ] = 2952996808L; constants[ 27 ] = 3210313671L;
        constants[ 28 ] = 3336571891L; constants[ 29 ] = 3584528711L;
        constants[ 30 ] = 113926993; constants[ 31 ] = 338241895;
        constants[ 32 ] = 666307205; constants[ 33 ] = 773529912;
        constants[ 34 ] = 1294757372; constants[ 35 ] = 1396182291;
        constants[ 36 ] = 1695183700; constants[ 37 ] = 1986661051;
        constants[ 38 ] = 2177026350L; constants[ 39 ] = 2456956037L;
        constants[ 40 ] = 2730485921L; constants[ 41 ] = 2820302411L;
        constants[ 42 ] = 3259730800L; constants[ 43 ] = 3345764771L;
        constants[ 44 ] = 3516065817L; constants[ 45 ] = 3600352804L;
        constants[ 46 ] = 4094571909L; constants[ 47 ] = 275423344;
        constants[ 48 ] = 430227734; constants[ 49 ] = 506948616;
        constants[ 50 ] = 659060556; constants[ 51 ] = 883997877;
        constants[ 52 ] = 958139571; constants[ 53 ] = 1322822218;
        constants[ 54 ] = 1537002063; constants[ 55 ] = 1747873779;
        constants[ 56 ] = 1955562222; constants[ 57 ] = 2024104815;
        constants[ 58 ] = 2227730452L; constants[ 59 ] = 2361852424L;
        constants[ 60 ] = 2428436474L; constants[ 61 ] = 2756734187L;
        constants[ 62 ] = 3204031479L; constants[ 63 ] = 3329325298L;
        return constants;
    }

    /**
     * Yields 0xffffffffL.
     */
    private static long createMask32()
    {
        long mask32 = 0;
        for ( long i = 0; i < 32; ++i ) // Sets the low 32 bits one at a time.
        { mask32 |= 1L << i; }
        return mask32;
    }

    public int getDigestLength() // Returns the byte length of the resulting message digest.
    { return DIGEST_SIZE; }

    public boolean digestInto( byte[] digest ) // Updates the provided digest array with the resulting 256-bit hash value from the input message.
    {
        if ( digest == null ) // fail if digest array is null
        { return false; }

        if ( digest.length != DIGEST_SIZE ) // fail if digest array isn't 32 bytes
        { return false; }

        // Captured before padding is added, because update advances byteCount. Byte counts at or
        // above 2^61 lose their top bits in the shift.
        long bitCount = this.byteCount << 3; // this.byteCount * 8 = this.byteCount * (8 bits/byte)

        this.lengthBuffer[ 0 ] = (byte) ( ( bitCount >> 56 ) & 0xff ); // this must be BIG-ENDIAN!
        this.lengthBuffer[ 1 ] = (byte) ( ( bitCount >> 48 ) & 0xff );
        this.lengthBuffer[ 2 ] = (byte) ( ( bitCount >> 40 ) & 0xff );
        this.lengthBuffer[ 3 ] = (byte) ( ( bitCount >> 32 ) & 0xff );
        this.lengthBuffer[ 4 ] = (byte) ( ( bitCount >> 24 ) & 0xff );
        this.lengthBuffer[ 5 ] = (byte) ( ( bitCount >> 16 ) & 0xff );
        this.lengthBuffer[ 6 ] = (byte) ( ( bitCount >> 8 ) & 0xff );
        this.lengthBuffer[ 7 ] = (byte) ( bitCount & 0xff );

        // Append padding that is at least 1 byte and no more than 64 bytes.
        int bufferPosition = (int) ( this.byteCount & 0x3f ); // The number of bytes already in the current block.
        // Padding plus the 8-byte length ends on a 64-byte boundary. 10 bytes held gives 46
        // padding bytes (10 + 46 + 8 = 64). 60 held gives 60 (60 + 60 + 8 = 128). 55 gives 1, 56
        // gives 64.
        int paddingLength = bufferPosition < 56 ? 56 - bufferPosition : 120 - bufferPosition; // The number of padding bytes that leave room for the length.
        // update takes an inclusive end offset, hence the - 1.
        this.update( this.padding, 0, paddingLength - 1 ); // Add the padding bytes.
        // byteCount is now a multiple of 64, so the last block has been processed and the hash
        // words are final.
        this.update( this.lengthBuffer, 0, this.lengthBuffer.length - 1 ); // Add the 64-bit message length to fill the final block.

        digest[ 0 ] = (byte) ( ( this.hash0 >> 24 ) & 0xff ); // Transform the intermediate hash of eight 32-bit values to 32 8-bit values BIG-ENDIAN.
        digest[ 1 ] = (byte) ( ( this.hash0 >> 16 ) & 0xff );
        digest[ 2 ] = (byte) ( ( this.hash0 >> 8 ) & 0xff );
        digest[ 3 ] = (byte) ( this.hash0 & 0xff );
        digest[ 4 ] = (byte) ( ( this.hash1 >> 24 ) & 0xff );
        digest[ 5 ] = (byte) ( ( this.hash1 >> 16 ) & 0xff );
        digest[ 6 ] = (byte) ( ( this.hash1 >> 8 ) & 0xff );
        digest[ 7 ] = (byte) ( this.hash1 & 0xff );
        digest[ 8 ] = (byte) ( ( this.hash2 >> 24 ) & 0xff );
        digest[ 9 ] = (byte) ( ( this.hash2 >> 16 ) & 0xff );
        digest[ 10 ] = (byte) ( ( this.hash2 >> 8 ) & 0xff );
        digest[ 11 ] = (byte) ( this.hash2 & 0xff );
        digest[ 12 ] = (byte) ( ( this.hash3 >> 24 ) & 0xff );
        digest[ 13 ] = (byte) ( ( this.hash3 >> 16 ) & 0xff );
        digest[ 14 ] = (byte) ( ( this.hash3 >> 8 ) & 0xff );
        digest[ 15 ] = (byte) ( this.hash3 & 0xff );
        digest[ 16 ] = (byte) ( ( this.hash4 >> 24 ) & 0xff );
        digest[ 17 ] = (byte) ( ( this.hash4 >> 16 ) & 0xff );
        digest[ 18 ] = (byte) ( ( this.hash4 >> 8 ) & 0xff );
        digest[ 19 ] = (byte) ( this.hash4 & 0xff );
        digest[ 20 ] = (byte) ( ( this.hash5 >> 24 ) & 0xff );
        digest[ 21 ] = (byte) ( ( this.hash5 >> 16 ) & 0xff );
        digest[ 22 ] = (byte) ( ( this.hash5 >> 8 ) & 0xff );
        digest[ 23 ] = (byte) ( this.hash5 & 0xff );
        digest[ 24 ] = (byte) ( ( this.hash6 >> 24 ) & 0xff );
        digest[ 25 ] = (byte) ( ( this.hash6 >> 16 ) & 0xff );
        digest[ 26 ] = (byte) ( ( this.hash6 >> 8 ) & 0xff );
        digest[ 27 ] = (byte) ( this.hash6 & 0xff );
        digest[ 28 ] = (byte) ( ( this.hash7 >> 24 ) & 0xff );
        digest[ 29 ] = (byte) ( ( this.hash7 >> 16 ) & 0xff );
        digest[ 30 ] = (byte) ( ( this.hash7 >> 8 ) & 0xff );
        digest[ 31 ] = (byte) ( this.hash7 & 0xff );

        return true; 
    }

    public byte[] digest() // Returns the resulting 256-bit message digest from the input message.
    {
        byte[] digest = new byte[ DIGEST_SIZE ];
        // The array is always DIGEST_SIZE bytes, so digestInto's length check passes.
        this.digestInto( digest );
        return digest;
    }

    public void update( byte[] input ) // Adds all bytes of the input to the message.
    {
        if ( input == null || input.length == 0 )
        { return; }
        update( input, 0, input.length - 1 );
    }

    /**
     * endOffset is inclusive: update(a, 2, 5) adds the 4 bytes a[2] through a[5].
     */
    public void update( byte[] input, int offset, final int endOffset ) // Updates the current hash state given an inclusive range of an array of bytes.
    {
        // Invalid arguments are silently ignored.
        if ( input == null )
        { return; }
        if ( input.length == 0 )
        { return; }
        if ( offset < 0 )
        { return; }
        if ( offset > endOffset )
        { return; }
        if ( endOffset >= input.length )
        { return; }

        long length = endOffset - offset + 1;

        // Any number of calls to the update methods before resetting the state constitute a single message.

        int bufferPosition = (int) ( this.byteCount & 0x3f ); // The number of bytes currently in the buffer.
        // Counted up front, so byteCount includes bytes still sitting in buffer.
        this.byteCount += length;

        // An input that exactly fills the buffer is processed now, which keeps bufferPosition
        // below 64.
        if ( length >= 64 - bufferPosition )
        {
            int bufferLength = 64 - bufferPosition; // The number of remaining bytes in the buffer until the buffer will be filled.
            int nextOffset = offset; // The offset in the input of the next byte to consume.

            for ( int i = 0; i < bufferLength; ++i )
            { this.buffer[ bufferPosition++ ] = input[ nextOffset++ ]; }
            processBlock( this.buffer, 0 );

            // Whole blocks are hashed straight from input without copying. From bufferPosition 10,
            // 200 bytes go as 54 into the buffer, 128 as two direct blocks, and 18 stay buffered.
            while ( nextOffset + 63 <= endOffset )
            {
                processBlock( input, nextOffset );
                nextOffset += 64;
            }

            bufferPosition = 0;
            offset = nextOffset;
        }

        // Always fewer than 64 - bufferPosition bytes, so they fit in buffer.
        int remainingLength = endOffset - offset + 1;
        if ( remainingLength > 0 )
        {
            for ( int i = 0; i < remainingLength; ++i )
            { this.buffer[ bufferPosition++ ] = input[ offset++ ]; }
        }
    }

    public static String toHex( byte[] array ) // Returns the input as a lowercase hex String.
    {
        // Null or empty arrays result in an empty String.
        if ( array == null || array.length == 0 )
        { return new String(); }

        StringBuilder sb = new StringBuilder();

        for ( int i = 0; i < array.length; i++ )
        {
            byte b = array[ i ];

            // Masking with 0xff before the shift stops a negative byte from sign-extending. 0xAB
            // gives digits 10 and 11, which print as "ab".
            int highDigit = ( b & 0xff ) >> 4;
            if ( 0 <= highDigit && highDigit <= 9 )
            { sb.append( (char) ( highDigit + 48 /* '0'*/ ) ); }
            else
            { sb.append( (char) ( highDigit + 87 /* 'a' - 10 */ ) ); }

            int lowDigit = b & 0x0f;
            if ( 0 <= lowDigit && lowDigit <= 9 )
            { sb.append( (char) ( lowDigit + 48 /* '0'*/ ) ); }
            else
            { sb.append( (char) ( lowDigit + 87 /* 'a' - 10 */ ) ); }
        }

        try
        { return sb.toString(); }
        finally
        { sb.setLength( 0 ); }
    }
}

/*
 * Huffman-encodes a byte range by looking up each unsigned byte in a code table and packing the
 * variable-length codes, high bit first, into an output array. The last partial byte is padded
 * with one bits. When the output array is null, encode only computes the end offset through
 * computeLength; encodeAll uses that pass to size a new array and then fills it. Results are end
 * offsets, and negative values report bad arguments or a full output.
 */
package app.codec;

import qhs.api.Encoder;

public class HuffmanEncoder implements Encoder {

  private int bitCount;
  private final int byteMask = 0xff;
  /**
   * Indexed by decoded byte & 0xff, so bytes -128 to -1 map to entries 128 to 255.
   */
  private final CodeTable.CodeEntry[] codeTable = new CodeTable().buildCodeTable();

  /**
   * Returns the offset just past the last written byte. Codes -1 to -6 reject the input range, -7
   * and -8 reject the output offset, and -9 and -10 mean the output filled up before the input
   * ended. An empty range returns encodedOffset unchanged.
   */
  @Override
  public int encode(byte[] decoded, int decodedOffset, int decodedEnd, byte[] encoded, int encodedOffset) {
    ensureInitialized();
    if (decoded == null) {
      return -1;
    }
    if (decodedOffset < 0) {
      return -2;
    }
    if (decoded.length <= decodedOffset) {
      return -3;
    }
    if (decodedEnd < 0) {
      return -4;
    }
    if (decoded.length < decodedEnd) {
      return -5;
    }
    if (decodedEnd < decodedOffset) {
      return -6;
    }
    if (decodedEnd == decodedOffset) {
      return encodedOffset;
    }
    if (encodedOffset < 0) {
      return -7;
    }
    if (encoded == null) {
      return computeLength(decoded, decodedOffset, decodedEnd, encodedOffset);
    }
    if (encoded.length <= encodedOffset) {
      return -8;
    }
    // length counts all bits written so far. remaining counts the free bits in the current byte,
    // which is filled from its high end.
    int length = 0;
    int remaining = 8;
    int newLength = 0;
    // Codes are ORed in, so each byte must start cleared.
    encoded[encodedOffset] = 0;
    for (int i = decodedOffset; i < decodedEnd; i++) {
      CodeTable.CodeEntry entry = codeTable[decoded[i] & byteMask];
      length += entry.codeLength;//total bits so far, tracker for padding
      newLength = entry.codeLength;
      if (remaining < newLength) {//write bit strings; merge as necessary
        // The code is longer than the free bits, so it is written in pieces. Each pass takes the
        // next newLength bits, starting from the highest of the toWrite bits still unwritten, and
        // places them at the low end of the free bits. Example: with 3 free bits, the 5-bit code
        // 10110 puts 101 into the low three bits, moves to a new byte, then puts 10 into its top
        // two bits, leaving 6 free.
        for (int toWrite = newLength; 0 < toWrite; ) {
          newLength = remaining < toWrite ? remaining : toWrite;
          encoded[encodedOffset] |= (byte) ((entry.code << 32 - toWrite) >>> 32 - newLength << (remaining - newLength < 0 ? 0 : remaining - newLength));
          toWrite -= newLength;
          remaining -= newLength;
          if (0 == remaining) {
            // Returning here when the final code ends exactly on a byte boundary avoids advancing
            // to, and clearing, a byte past the output.
            if (i == decodedEnd - 1 && 0 == toWrite) {//last byte is now complete
              return encodedOffset + 1;
            }
            encodedOffset++;
            if (encoded.length <= encodedOffset) {
              return -9;
            }
            encoded[encodedOffset] = 0;
            remaining = 8;
          }
        }
      } else {
        // The code fits, so it is shifted up until its last bit sits just above the bits still
        // free. For example, 8 free bits and a 5-bit code give a shift of 3, filling bits 7 to 3.
        encoded[encodedOffset] |= (byte) (entry.code << remaining - newLength);
        remaining -= newLength;
        if (0 == remaining) {
          if (i == decodedEnd - 1) {
            return encodedOffset + 1;
          }
          encodedOffset++;
          if (i < decodedEnd - 1 && encoded.length <= encodedOffset) {
            return -10;
          }
          encoded[encodedOffset] = 0;
          remaining = 8;
        }
      }
    }
    // Gives the bits used in the last byte. For example, 13 bits in total leaves 5, and 0xff >>> 5
    // = 0x07 sets the three trailing bits.
    length %= 8;
    //if remaining == 8 at this point, length will be 0, so don't bother signaling
    if (0 != length) {
      // pad the rest of the last byte with one bits
      encoded[encodedOffset] = (byte) ((encoded[encodedOffset] & byteMask) | byteMask >>> length);
    }
    return encodedOffset + 1;
  }

  private void ensureInitialized() {
  }

  /**
   * Sizes the result with a null-output pass, then fills it. Null input throws, and empty input
   * returns an empty array without encoding.
   */
  @Override
  public byte[] encodeAll(byte[] decoded) {
    if (decoded == null) {
      throw new NullPointerException("argument value is null");
    }
    if (0 == decoded.length) {
      return new byte[0];
    }
    byte[] encoded = new byte[encode(decoded, 0, decoded.length, null, 0)];
    encode(decoded, 0, decoded.length, encoded, 0);
    return encoded;
  }

  public int getBitCount() {
    return bitCount;
  }

  /**
   * Sums the code lengths and rounds up to whole bytes, so 13 bits needs 2 bytes and 16 bits also
   * needs 2.
   */
  private int computeLength(byte[] decoded, int decodedOffset, int decodedEnd, int encodedOffset) {
    int length = 0;
    for (int i = decodedOffset; i < decodedEnd; i++) {
      CodeTable.CodeEntry entry = codeTable[decoded[i] & byteMask];
      length += entry.codeLength;
    }
    return encodedOffset + (length / 8 + (0 < length % 8 ? 1 : 0));
  }

  /**
   * Encodes all of decoded starting at offset. Empty input returns offset, null returns -1, and
   * other errors come from encode.
   */
  @Override
  public int encodeInto(byte[] decoded, byte[] encoded, int offset) {
    if (null == decoded) {
      return -1;
    }
    if (0 == decoded.length) {
      return offset;
    }
    return encode(decoded, 0, decoded.length, encoded, offset);
  }
}

/*
 * Builds a quoted header value of the form "<msb hex>-<lsb hex>" from two longs and serves it
 * either as raw text or in Huffman-encoded form, which is computed on demand and cached. setValues
 * rebuilds the text and marks the cache stale by setting encodedLength to -1. getEncodedBytes,
 * getEncodedLength and writeEncoded each call encodeIfNeeded first, so after setValues they can be
 * called in any order. Several other HeaderField methods throw UnsupportedOperationException.
 */
package app.codec;

import qhs.sys.StaticName;
import app.codec.api.HeaderField;

public class HeaderValueEncoder implements HeaderField {

  private final HuffmanEncoder huffman = new HuffmanEncoder();
  /**
   * Cached encoding length. -1 means stale. 0 or a negative encoder code means there is no usable
   * result, so encodeIfNeeded tries again on the next read.
   */
  private int encodedLength;
  private final byte[] hexDigits;
  final private long[] values = new long[2];
  private final byte[] textBuffer;
  private final byte[] nameBytes = StaticName.etag.getName().getBytes();
  private final byte[] encodedBuffer;
  private int textLength;

  /**
   * Returns a new array holding the cached encoding, so the cache is not shared with the caller.
   * Returns null when encoding produced no bytes, as happens before setValues is first called.
   */
  @Override
  public byte[] getEncodedBytes() {
    encodeIfNeeded();
    if (0 < encodedLength) {
      byte[] encodedBytes = new byte[encodedLength];
      for (int i = 0; i < encodedBytes.length; i++) {
        encodedBytes[i] = encodedBuffer[i];
      }
      return encodedBytes;
    } else {
      return null;
    }
  }

  public HeaderValueEncoder() {
    {
      // Sized at three times the 19 characters of that decimal long, which is 57 bytes. The
      // longest text setValues writes is 35 bytes: two quotes, two 16-digit hex numbers and a
      // dash.
      textBuffer = new byte[(Long.toString(9223372036854775806L).getBytes().length) * 3];
      textLength = 0;
    }
    encodedBuffer = new byte[textBuffer.length];
    encodedLength = -1;
    hexDigits = new byte[16];
    {//prep nibble-to-byte array
      int pos = 0;
      // Fills hexDigits so that each nibble value 0 to 15 indexes its lowercase ASCII hex digit, 0
      // to 9 followed by a to f.
      for (int i = 0; i < 10; i++) {
        hexDigits[pos++] = (byte) ('0' + i);
      }
      for (int i = 0; i < 6; i++) {
        hexDigits[pos++] = (byte) ('a' + i);
      }
    }
  }

  /**
   * Copies the cached encoding into bytes from start onward and returns the index just past it.
   * Returns -1 when there is nothing encoded; bytes must have room for getEncodedLength() bytes.
   */
  @Override
  public int writeEncoded(byte[] bytes, int start) {
    encodeIfNeeded();
    if (0 < encodedLength) {
      for (int i = 0; i < encodedLength; i++) {
        bytes[start++] = encodedBuffer[i];
      }
    } else {
      return -1;
    }
    return start;
  }

  @Override
  public String getName() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * A positive encodedLength means the cache matches the text. Otherwise the text is encoded
   * again. Before setValues, textLength is 0, so the encoder returns offset 0 for the empty range
   * and encodedLength stays 0.
   */
  private void encodeIfNeeded() {
    if (0 < encodedLength) {
      return;
    }
    if (0 <= textLength) {
      encodedLength = huffman.encode(textBuffer, 0, textLength, encodedBuffer, 0);
    }
  }

  @Override
  public byte[] getBytes2() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public int getEncodedLength() {
    encodeIfNeeded();
    return encodedLength;
  }

  @Override
  public boolean getWriteType() {
    return true;
  }

  @Override
  public int getValueLength() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setValues(long msb, long lsb) {
    // Worked example: setValues(0x1a, 0) produces "1a-0" including the quotes, because an lsb of 0
    // takes the single '0' branch.
    values[0] = msb;
    values[1] = lsb;
    textLength = 0;
    textBuffer[textLength++] = '"';
    boolean isMsb = true;
    for (long v : values) {
      if (0 == v) {
        textBuffer[textLength++] = '0';
      } else {
        // skip leading zero nibbles
        int remaining = 60;
        // Steps down from the top nibble until one is nonzero; since v is nonzero, the loop stops
        // with remaining at 0 or more. For v = 0x1a it stops at 4, giving "1a". A negative v stops
        // at 60, so all 16 digits are printed.
        while (0 == v >>> remaining) {
          remaining -= 4;
        }
        while (0 <= remaining) {
          textBuffer[textLength++] = hexDigits[(int) ((v >>> remaining) & 0xf)];
          remaining -= 4;
        }
      }
      // The dash separates the two numbers, so it is written only after msb.
      if (isMsb) {
        textBuffer[textLength++] = '-';
      }
      isMsb = false;
    }
    textBuffer[textLength++] = '"';
    // Marks the cache stale so the next encoded read encodes the new text.
    encodedLength = -1;
  }

  @Override
  public StaticName getStaticName() {
    return StaticName.etag;
  }

  @Override
  public String getConfigValue() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String getValue() {
    // The text holds only quotes, hex digits and a dash, all ASCII.
    return new String(textBuffer, 0, textLength);
  }

  @Override
  public int writeRaw(byte[] bytes, int i) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Copies the unencoded text, quotes included, into bytes and returns the index just past it.
   */
  @Override
  public int writeValue(byte[] bytes, int start) {
    if (0 <= textLength) {
      for (int i = 0; i < textLength; i++) {
        bytes[start++] = textBuffer[i];
      }
    } else {
      return -1;
    }
    return start;
  }

  @Override
  public int writeHeader(byte[] bytes, int start) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}

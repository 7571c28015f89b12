package app.codec;

import qhs.sys.StaticName;
import qhs.api.ByteValue;

/**
 * Stores the raw bytes and builds the Huffman-encoded form on first use.
 */
public class LocationValue implements ByteValue {

  private final HuffmanEncoder encoder;

  public LocationValue() {
    this.encoder = new HuffmanEncoder();
  }
  

  @Override
  public int getCapacity() {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
  @Override
  public int writeAt(byte[] targetBuffer, int bufferOffset) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Raw value as set by setBytes.
   */
  private byte [] valueBytes;

  /**
   * Encoded form of valueBytes, built lazily and cleared when the value changes.
   */
  private byte [] encodedBytes;

  /**
   * Copies buffer[offset, end) as the new value.
   */
  @Override
  public void setBytes(byte[] buffer, int offset, int end) {
    // For example, offset 2 with end 10 copies the 8 bytes at indices 2 to 9.
    this.valueBytes = new byte[end-offset];
    int i=0;
    while( i<this.valueBytes.length) {
        this.valueBytes[i++] = buffer[offset++];
    }
    // Dropping the encoded form forces re-encoding from the new value on the next read.
    this.encodedBytes = null;
  }
  
  @Override
  public int readInto(byte[] buffer, int offset) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
  @Override
  public int readFrom(byte[] buffer, int offset) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Copies the encoded value into buffer at offset.
   *
   * @return the offset after the copied bytes, or -1 if they do not fit
   */
  @Override
  public int writeTo(byte[] buffer, int offset) {
    ensureEncodedBytes();
    // The size is checked before copying, so -1 leaves buffer untouched; on success 5 bytes
    // written at offset 10 return 15.
    if( encodedBytes.length > (buffer.length - offset)) {
      return -1;
    }
    else {
      int i=0;
      while( i < encodedBytes.length ) {
          buffer[offset++] = encodedBytes[i++];
      }
    }
    return offset;
  }
  
  @Override
  public byte[] getBytes() {
    ensureEncodedBytes();
    // A copy is returned so callers cannot change the cached encoding.
    return encodedBytes.clone();
  }
  
  @Override
  public byte[] getBytesValue() {
    throw new UnsupportedOperationException("Not supported yet.");
  } 

  private void ensureEncodedBytes() {
    if( this.encodedBytes != null )
      return;
    this.encodedBytes = encoder.encodeAll(valueBytes);
  }

  @Override
  public StaticName getStaticName() {
    return StaticName.location;
  }

  @Override
  public int getLength() {
    ensureEncodedBytes();
    return this.encodedBytes.length;
  }

  @Override
  public String getValue() {
    return new String(valueBytes);
  }

  @Override
  public String getConfigValue() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String getName() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean getWriteType() {
    return false;
  }
  
}

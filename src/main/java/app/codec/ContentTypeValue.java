package app.codec;

import qhs.sys.StaticName;
import app.codec.api.BufferCodec;
import qhs.api.CodecFactory;
import qhs.api.TextValue;

/**
 * Holds a content-type value as a codec created by the factory and caches its encoded bytes in
 * encodedBuffer until the value changes.
 */
public class ContentTypeValue implements TextValue {

  @Override
  public boolean getWriteType() {
    return true;
  }

  @Override
  public int getCapacity() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public byte[] getBytesValue() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  private final CodecFactory codecFactory;

  /**
   * Buffer that holds the encoded value; reused by every encoding pass, and made larger by setValue
   * for a value whose bytes do not fit.
   */
  private byte [] encodedBuffer = new byte[110];
  
  private BufferCodec valueCodec;
  /**
   * Length of the encoded value in encodedBuffer; -1 until the current value has been encoded.
   */
  private int encodedLength;

  public ContentTypeValue(CodecFactory stringCodecFactory) {
    encodedLength = -1;
    this.valueCodec = null;
    // A null factory is rejected at construction, so codecFactory is never null afterwards.
    if( null != stringCodecFactory ) {
      this.codecFactory = stringCodecFactory;      
    }
    else {
      throw new NullPointerException("1");
    }
  }
  
  @Override
  public int writeTo(byte[] buffer, int bufferOffset) {
    // Encodes straight from the codec into the caller's buffer, bypassing the cached bytes; -1
    // means no value has been set.
    if( null != valueCodec ) {
      return valueCodec.encodeInto(buffer, bufferOffset);
    }
    return -1;
  }
  
  @Override
  public byte[] getBytes() {
    ensureEncoded();
    // Only the first encodedLength bytes are copied, so callers never get or alter the shared
    // buffer; null when nothing positive was encoded.
    if( encodedLength > 0 ) {
      byte [] buffer = new byte[encodedLength];
      for(int i=0; i<buffer.length ; i++) {
        buffer[i] = encodedBuffer[i];
      }
      return buffer;
    }
    return null;
  }

  /**
   * Encodes the current value into encodedBuffer unless a positive length is already cached.
   */
  private void ensureEncoded() {
    // Only a positive length counts as cached, so a zero or negative result is encoded again on
    // the next call.
    if( encodedLength > 0 ) {
      return;
    }
    if( null != valueCodec ) {
      encodedLength = valueCodec.encodeInto(encodedBuffer, 0);
    }
  }

  @Override
  public StaticName getStaticName() {
    return StaticName.content_type;
  }
  
  @Override
  public int getLength() {
    ensureEncoded();
    return encodedLength;
  }

  @Override
  public String getName() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public int readFrom(byte[] targetBuffer, int bufferOffset) {
    throw new UnsupportedOperationException("Not supported yet.");
    
  }

  @Override
  public String getValue() {
    if( null != valueCodec ) {
      return new String(valueCodec.getInputBuffer());
    }
    return null;
  }

  @Override
  public void setValue(char[] sourceBuffer, int start, int length) {
    this.valueCodec = codecFactory.createCodec(sourceBuffer, start, length);
    if( valueCodec.getInputBuffer().length > encodedBuffer.length ) {
      encodedBuffer = new byte[valueCodec.getInputBuffer().length];
    }
    // Resetting to -1 makes the next getBytes or getLength encode the new value instead of
    // returning the old bytes.
    this.encodedLength = (-1);
  }

  @Override
  public String getConfigValue() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public int readInto(byte[] targetBuffer, int bufferOffset) {
    if( null != valueCodec ) {
      return valueCodec.decodeFrom(targetBuffer, bufferOffset);
    }
    return -1;
  }

  @Override
  public int writeAt(byte[] targetBuffer, int bufferOffset) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean hasValue() {
    return null != valueCodec;
  }
}

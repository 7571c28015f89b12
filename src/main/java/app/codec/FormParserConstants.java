/*
 * Holds shared numeric settings for form parsing: a shift count, three bit masks of which two are
 * equal, and 16 KiB chunk and buffer sizes.
 */
package app.codec;

public class FormParserConstants {
  public static final int SHIFT_COUNT = 5;

  public static final int MASK_PLAIN = 0x4105;   // = |% 0100, 0001, 0000, 0101

  public static final int MASK_CHECKED = 0x4105;

  public static final int MASK_WIDE = 0x8212;  // = |% 1000, 0010, 0001, 0010  

  public static final int CHUNK_SIZE = 16*1024;//16k

  public static final int BUFFER_SIZE = 16*1024;//16k;
}

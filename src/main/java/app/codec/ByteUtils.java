/*
 * Static helpers for byte arrays and short text: reading a whole file, copying byte ranges,
 * turning bytes into chars one per byte or as UTF-8, and splitting comma-separated key=value text.
 * The two-argument asciiString and four-argument copyBytes forward to their fuller versions with a
 * start index of 0. parseKeyValuePairs runs its input through stripControlChars first, so all
 * whitespace is gone before pairs are split.
 */
package app.codec;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class ByteUtils {

    public ByteUtils() {
        super();
    }

    /**
     * A null path throws, but any exception from reading is caught and turned into a null result,
     * so callers have to check for null.
     */
    public static byte[] readFileBytes(String filePath) {
        if (filePath == null) {
            throw new NullPointerException("fileName == null");
        }
        try {
            return Files.readAllBytes(Paths.get(filePath));
        } catch (Exception e) {
            return null;
        }
    }

    public static String asciiString(byte[] data, int end) {
        return asciiString(data, 0, end);
    }

    public static int copyBytes(byte[] sourceData,
                                int sourceStart, int sourceEnd,
                                byte[] targetData) {
        return copyBytes(sourceData, sourceStart, sourceEnd, targetData, 0);
    }

    /**
     * Decodes utf8Data[startPos, endPos) into UTF-16 chars written from outputBuffer[0] onward and
     * returns how many were written, or -1 as soon as the buffer is too small, leaving the chars
     * already written in place.
     */
    public static int utf8ToChars(
            byte[] utf8Data, int startPos, int endPos, char[] outputBuffer) {

        if (utf8Data == null) {
            throw new NullPointerException("utf8Bytes == null");
        }

        if (startPos < 0) {
            throw new IllegalArgumentException("startIndex < 0");
        }

        if (endPos <= 0) {
            throw new IllegalArgumentException("endIndex <= 0");
        }

        if (utf8Data.length < endPos) {
            throw new IllegalArgumentException("utf8Bytes.length < endIndex");
        }

        if (startPos >= endPos) {
            throw new IllegalArgumentException("startIndex >= endIndex");
        }

        if (outputBuffer == null) {
            throw new NullPointerException("charBuffer == null");
        }

        int charCount = 0;
        int byteIndex = startPos;

        // Processing utf-8 string.
        while (byteIndex < endPos) {
            // Mask to 0..255 so lead bytes above 0x7F are not negative.
            int firstByte = utf8Data[byteIndex++] & 0x000000FF;
            int unicodePoint = '\uFFFD';
            int trailingBytes = -1;

            // The lead byte's high bits give the sequence length and its low bits start the code
            // point; e.g. 0xE2 matches 1110xxxx, so 2 trailing bytes follow and the point starts
            // at 0x2. A byte matching none of these, such as a lone 10xxxxxx or 0xFE, keeps
            // trailingBytes at -1 and is emitted as a single U+FFFD.
            if (0 <= firstByte && firstByte <= 0x0000007F) {
                unicodePoint = firstByte;
                trailingBytes = 0;
            } else if ((firstByte & 0x000000E0) == 0x000000C0) {
                unicodePoint = (firstByte & 0x0000001F);
                trailingBytes = 1;
            } else if ((firstByte & 0x000000F0) == 0x000000E0) {
                unicodePoint = (firstByte & 0x0000000F);
                trailingBytes = 2;
            } else if ((firstByte & 0x000000F8) == 0x000000F0) {
                unicodePoint = (firstByte & 0x00000007);
                trailingBytes = 3;
            } else if ((firstByte & 0x000000FC) == 0x000000F8) {
                unicodePoint = (firstByte & 0x00000003);
                trailingBytes = 4;
            } else if ((firstByte & 0x000000FE) == 0x000000FC) {
                unicodePoint = (firstByte & 0x00000001);
                trailingBytes = 5;
            }

            if (trailingBytes > 0) {
                int bytesRead = 0;
                while (bytesRead < trailingBytes && byteIndex < endPos) {
                    int nextByte = utf8Data[byteIndex++] & 0x000000FF;
                    bytesRead++;
                    // A byte that is not 10xxxxxx ends the sequence with U+FFFD and is stepped
                    // back over, so the next loop pass reads it as a new lead byte.
                    if ((nextByte & 0x000000C0) == 0x00000080) {
                        if (byteIndex >= endPos && bytesRead < trailingBytes) {
                            unicodePoint = 0x0000FFFD;
                            break;
                        }
                        // Each continuation byte adds six bits: E2 82 AC gives 0x2, then 0x82,
                        // then 0x20AC.
                        unicodePoint = (unicodePoint << 6) | (nextByte & 0x0000003F);
                    } else {
                        unicodePoint = 0x0000FFFD;
                        byteIndex--;
                        break;
                    }
                }
                // A sequence cut off by endPos yields U+FFFD, and values above 0x10FFFF from five-
                // or six-byte forms are replaced too.
                if (bytesRead < trailingBytes) {
                    unicodePoint = 0x0000FFFD;
                } else if (unicodePoint > 0x0010FFFF) {
                    unicodePoint = 0x0000FFFD;
                }
            }

            int bufferLength = outputBuffer.length;
            if (unicodePoint <= 0x0000FFFF) {
                if (charCount < bufferLength) {
                    outputBuffer[charCount++] = (char) unicodePoint;
                } else {
                    return -1; // buffer overflow
                }
            } else {
                // Code points above 0xFFFF become a surrogate pair: U+1F600 gives 0xF600 after the
                // subtraction, so 0xD800|0x3D = 0xD83D and 0xDC00|0x200 = 0xDE00. If only one slot
                // is left, the high surrogate is written before -1 is returned.
                int shiftedCodePoint = unicodePoint - 0x00010000;
                if (charCount < bufferLength) {
                    outputBuffer[charCount++] = (char) (0x0000D800 | (shiftedCodePoint >> 10));
                } else {
                    return -1; // buffer overflow
                }
                if (charCount < bufferLength) {
                    outputBuffer[charCount++] = (char) (0x0000DC00 | (shiftedCodePoint & 0x000003FF));
                } else {
                    return -1; // buffer overflow
                }
            }
        }
        return charCount;
    }

    /**
     * Drops every char from 0x0000 to 0x0020, which covers control chars and the plain space, so
     * "a b\n" becomes "ab"; null and empty input both give an empty string.
     */
    public static String stripControlChars(String input) {
        if (input == null) {
            return new String();
        }
        if (input.length() == 0) {
            return new String();
        }

        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0; i < input.length(); i++) {
                char currentChar = input.charAt(i);
                if (0x0000 <= currentChar && currentChar <= 0x0020) {
                    // control char or space
                    continue;
                } else {
                    builder.append(currentChar);
                }
            }
            return builder.toString();
        } finally {
            // Runs after toString has built the result, so clearing the builder does not affect
            // what is returned.
            builder.setLength(0);
        }
    }

    /**
     * Maps each byte to the char with the same unsigned value, 0..255. Every bad argument throws
     * NullPointerException; start must be below data.length, so an empty array always throws, and
     * an end at or below start returns an empty string.
     */
    public static String asciiString(byte[] data, int start, int end) {
        if (data == null) {
            throw new NullPointerException("ba == null");
        }
        if (start < 0) {
            throw new NullPointerException("startIndex < 0");
        }
        if (data.length <= start) {
            throw new NullPointerException("ba.length <= startIndex");
        }
        if (end < 0) {
            throw new NullPointerException("endIndex < 0");
        }
        if (data.length < end) {
            throw new NullPointerException("ba.length < endIndex");
        }
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < end; i++) {
            char currentChar = (char) (data[i] & 0x000000FF);
            builder.append(currentChar);
        }
        try {
            return builder.toString();
        } finally {
            builder.setLength(0);
        }
    }

    /**
     * Copies as many bytes as fit, min(sourceEnd - sourceStart, targetData.length - targetStart),
     * and returns that count. Example: source range 2..8 (6 bytes) into a 4-byte target at index 1
     * copies 3 bytes and returns 3.
     */
    public static int copyBytes(byte[] sourceData,
                                int sourceStart, int sourceEnd,
                                byte[] targetData, int targetStart) {
        if (sourceData == null) {
            throw new NullPointerException("src == null");
        } else if (sourceStart < 0) {
            throw new IllegalArgumentException("startIndex1 < 0");
        } else if (sourceData.length <= sourceStart) {
            throw new IllegalArgumentException("src.length <= startIndex1");
        } else if (sourceEnd < 0) {
            throw new IllegalArgumentException("endIndex1 < 0");
        } else if (sourceData.length < sourceEnd) {
            throw new IllegalArgumentException("src.length < endIndex1");
        } else if (sourceEnd <= sourceStart) {
            throw new IllegalArgumentException("endIndex1 <= startIndex1");
        } else if (targetData == null) {
            throw new NullPointerException("dst == null");
        } else if (targetStart < 0) {
            throw new IllegalArgumentException("startIndex2 < 0");
        } else if (targetData.length <= targetStart) {
            throw new IllegalArgumentException("dst.length <= startIndex2");
        } else {
            int contentLength = sourceEnd - sourceStart;
            if (contentLength > (targetData.length - targetStart)) {
                contentLength = targetData.length - targetStart;
            }
            for (int i = 0; i < contentLength; i++) {
                targetData[targetStart + i] = sourceData[sourceStart + i];
            }
            return contentLength;
        }
    }

    /**
     * Returns each comma-separated piece as {key, value}, split at its first '='; pieces with no
     * '=', or with '=' first or last, are dropped. Example: "a = 1, b=, =c, d=e=f" is cleaned to
     * "a=1,b=,=c,d=e=f" and gives [a, 1] and [d, e=f].
     */
    public static String[][] parseKeyValuePairs(String input) {
        String cleanedString = ByteUtils.stripControlChars(input);
        if (cleanedString.length() == 0) {
            return new String[0][];
        }
        ArrayList<String[]> pairs = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0; i < cleanedString.length(); i++) {
                char ch = cleanedString.charAt(i);
                // Ordinary chars just accumulate; a comma or the final char closes the current
                // piece, with the final char kept unless it is a comma, and empty pieces from
                // consecutive commas are skipped.
                if (ch != ',' && i != cleanedString.length() - 1) {
                    builder.append(ch);
                    continue;
                }
                if (ch != ',') {
                    builder.append(ch);
                }
                if (builder.length() > 0) {
                    String pair = builder.toString();
                    int equalSignIndex = pair.indexOf('=');
                    if (0 < equalSignIndex && equalSignIndex < pair.length() - 1) {
                        pairs.add(new String[]{
                                pair.substring(0, equalSignIndex),
                                pair.substring(equalSignIndex + 1)
                        });
                    }
                    builder.setLength(0);
                }
            }
        } finally {
            builder.setLength(0);
        }
        String[][] resultArray = new String[pairs.size()][];
        pairs.toArray(resultArray);
        pairs.clear();
        return resultArray;
    }

}

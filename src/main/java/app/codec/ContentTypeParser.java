package app.codec;

import app.codec.api.ReadStatus;

/**
 * Matching of the media type and parameter names is byte-exact and case-sensitive, so
 * "Multipart/Form-Data" sets neither flag.
 */
public class ContentTypeParser extends ByteScanner implements ReadStatus {
    private boolean urlEncoded = false;
    private boolean multipart = false;
    /**
     * Half-open range [boundaryStart, boundaryEnd) into input, meaningful only when end exceeds
     * start; both zero means no boundary.
     */
    private int boundaryStart = 0;
    private int boundaryEnd = 0;

    @Override
    public boolean isUrlEncoded() {
        return urlEncoded;
    }

    @Override
    public int getBoundaryLength() {
        // For "multipart/form-data; boundary=abc" the range covers "abc", giving 3; an absent or
        // empty boundary gives 0.
        if (boundaryEnd > boundaryStart) {
            return boundaryEnd - boundaryStart;
        }
        return 0;
    }

    @Override
    protected void resetState() {
        urlEncoded = false;
        multipart = false;
        boundaryStart = 0;
        boundaryEnd = 0;
    }

    @Override
    public boolean isMultipart() {
        return multipart;
    }

    @SuppressWarnings("unused")
    public ContentTypeParser() {}

    // Parses "type/subtype" followed by ";key=value" parameters and remembers the boundary value's range.
    @Override
    protected int scanBody() {
        int scratch0 = 0, scratch1 = 0, scratch2 = 0, scratch3 = 0;
        int keyStart;
        int keyEnd;
        int valueStart;
        int valueEnd;
        int keyPairStart;
        int keyPairEnd;
        int valuePairStart;
        int valuePairEnd;
        // Expects at least one byte at position, since no limit check precedes this read.
        byte ch = input[position];
        int result;
        if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
            result = skipWhitespace(ch);
            if (result < 0) {
                detailCode = 7005;
                return -1030;
            }
            ch = (byte) result;
        }
        keyStart = position;
        result = readAtom(ch);
        if (result < 0) {
            detailCode = 7010;
            return -2000;
        }
        keyEnd = position;
        ch = currentByte;
        if (ch != (byte) '/') {
            result = skipWhitespace(ch);
            if (result < 0) {
                detailCode = 7020;
                return -2000;
            }
            ch = (byte) result;
            if (ch != (byte) '/') {
                detailCode = 7030;
                return -2000;
            }
        }
        // Steps past the '/' separating type from subtype.
        position++;
        if (position >= limit) {
            detailCode = 7035;
            return -2000;
        }
        ch = input[position];
        if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
            result = skipWhitespace(ch);
            if (result < 0) {
                detailCode = 7040;
                return -2000;
            }
            ch = (byte) result;
        }
        valueStart = position;
        result = readAtom(ch);
        // -1090 is accepted as a non-error result; it ends parsing with success once the type
        // flags are set.
        if (result < 0 && result != -1090) {
            detailCode = 7050;
            return -2000;
        }
        valueEnd = position;
        // Comparing lengths first keeps every indexed read inside the token: 11 and 21 bytes, or 9
        // and 9.
        if (keyEnd - keyStart == 11 && valueEnd - valueStart == 21) {
            if (input[keyStart] == (byte) 'a'
                    && input[keyStart + 1] == (byte) 'p'
                    && input[keyStart + 2] == (byte) 'p'
                    && input[keyStart + 3] == (byte) 'l'
                    && input[keyStart + 4] == (byte) 'i'
                    && input[keyStart + 5] == (byte) 'c'
                    && input[keyStart + 6] == (byte) 'a'
                    && input[keyStart + 7] == (byte) 't'
                    && input[keyStart + 8] == (byte) 'i'
                    && input[keyStart + 9] == (byte) 'o'
                    && input[keyStart + 10] == (byte) 'n'
                    && input[valueStart] == (byte) 'x'
                    && input[valueStart + 1] == (byte) '-'
                    && input[valueStart + 2] == (byte) 'w'
                    && input[valueStart + 3] == (byte) 'w'
                    && input[valueStart + 4] == (byte) 'w'
                    && input[valueStart + 5] == (byte) '-'
                    && input[valueStart + 6] == (byte) 'f'
                    && input[valueStart + 7] == (byte) 'o'
                    && input[valueStart + 8] == (byte) 'r'
                    && input[valueStart + 9] == (byte) 'm'
                    && input[valueStart + 10] == (byte) '-'
                    && input[valueStart + 11] == (byte) 'u'
                    && input[valueStart + 12] == (byte) 'r'
                    && input[valueStart + 13] == (byte) 'l'
                    && input[valueStart + 14] == (byte) 'e'
                    && input[valueStart + 15] == (byte) 'n'
                    && input[valueStart + 16] == (byte) 'c'
                    && input[valueStart + 17] == (byte) 'o'
                    && input[valueStart + 18] == (byte) 'd'
                    && input[valueStart + 19] == (byte) 'e'
                    && input[valueStart + 20] == (byte) 'd') {
                urlEncoded = true;
            }
        } else if (keyEnd - keyStart == 9 && valueEnd - valueStart == 9) {
            if (input[keyStart] == (byte) 'm'
                    && input[keyStart + 1] == (byte) 'u'
                    && input[keyStart + 2] == (byte) 'l'
                    && input[keyStart + 3] == (byte) 't'
                    && input[keyStart + 4] == (byte) 'i'
                    && input[keyStart + 5] == (byte) 'p'
                    && input[keyStart + 6] == (byte) 'a'
                    && input[keyStart + 7] == (byte) 'r'
                    && input[keyStart + 8] == (byte) 't'
                    && input[valueStart] == (byte) 'f'
                    && input[valueStart + 1] == (byte) 'o'
                    && input[valueStart + 2] == (byte) 'r'
                    && input[valueStart + 3] == (byte) 'm'
                    && input[valueStart + 4] == (byte) '-'
                    && input[valueStart + 5] == (byte) 'd'
                    && input[valueStart + 6] == (byte) 'a'
                    && input[valueStart + 7] == (byte) 't'
                    && input[valueStart + 8] == (byte) 'a') {
                multipart = true;
            }
        }
        if (result == -1090) {
            clearDetail();
            return 0;
        }

        // FOR KEY, VALUE PAIRS
        ch = currentByte;
        // After the subtype only ';' may follow; whitespace running to the end counts as success,
        // anything else fails with 7060.
        if (ch != (byte) ';') {
            if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
                result = skipWhitespace(ch);
                if (result < 0) {
                    clearDetail();
                    return 0;
                } else {
                    ch = (byte) result;
                }
            }
            if (ch != (byte) ';') {
                detailCode = 7060;
                return -2000;
            }
        }
        // Set to 1 while the current parameter name is "boundary", so its value range is recorded.
        byte kPair = 0;
        do {
            position++;
            if (position >= limit) {
                detailCode = 7065;
                return -2003;
            }
            ch = input[position];
            if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
                result = skipWhitespace(ch);
                if (result < 0) {
                    detailCode = 7070;
                    return -2003;
                }
                ch = (byte) result;
            }
            keyPairStart = position;
            result = readAtom(ch);
            keyPairEnd = position;
            if (result < 0 && result != -1090) {
                detailCode = 7080;
                return -2003;
            }
            kPair = 0;
            if (keyPairEnd - keyPairStart == 8 && input[keyPairStart] == (byte) 'b'
                    && input[keyPairStart + 1] == (byte) 'o'
                    && input[keyPairStart + 2] == (byte) 'u'
                    && input[keyPairStart + 3] == (byte) 'n'
                    && input[keyPairStart + 4] == (byte) 'd'
                    && input[keyPairStart + 5] == (byte) 'a'
                    && input[keyPairStart + 6] == (byte) 'r'
                    && input[keyPairStart + 7] == (byte) 'y') {
                kPair = 1;
            }
            // A boundary name with no value clears any earlier range rather than keeping a stale
            // one.
            if (result == -1090) {
                if (kPair != 0) {
                    boundaryStart = 0;
                    boundaryEnd = 0;
                }
                clearDetail();
                return 0;
            }
            ch = currentByte;
            if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
                result = skipWhitespace(ch);
                if (result < 0) {
                    if (kPair != 0) {
                        boundaryStart = 0;
                        boundaryEnd = 0;
                    }
                    clearDetail();
                    return 0;
                } else {
                    ch = (byte) result;
                }
            }
            // A bare name followed by ';' has no value; the loop condition sees ';' and moves to
            // the next parameter.
            if (ch == (byte) ';') {
                if (kPair != 0) {
                    boundaryStart = 0;
                    boundaryEnd = 0;
                }
                continue;
            }
            if (ch != (byte) '=') {
                detailCode = 7090;
                return -2001;
            }
            position++;
            if (position >= limit) {
                detailCode = 7095;
                return -2004;
            }
            int vPair;
            ch = input[position];
            if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
                result = skipWhitespace(ch);
                if (result < 0) {
                    detailCode = 7100;
                    return -2004;
                }
                ch = (byte) result;
            }
            // For a quoted value the start skips the opening quote and the end stops one byte
            // before where readString leaves position, so the quotes are excluded.
            if (ch == (byte) '"') {
                valuePairStart = position + 1;
                vPair = readString(ch);
                if (vPair < 0 && vPair != -1090) {
                    detailCode = 7110;
                    return -2002;
                }
                valuePairEnd = position - 1;
            } else {
                valuePairStart = position;
                vPair = readAtom(ch);
                if (vPair < 0 && vPair != -1090) {
                    detailCode = 7120;
                    return -2002;
                }
                valuePairEnd = position;
            }
            // A later boundary parameter overwrites an earlier one, so the last occurrence wins.
            if (kPair != 0) {
                boundaryStart = valuePairStart;
                boundaryEnd = valuePairEnd;
            }
            if (vPair == -1090) {
                clearDetail();
                return 0;
            }
            ch = currentByte;
            // Whitespace that runs to the end after a value ends parsing with success.
            if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
                result = skipWhitespace(ch);
                if (result < 0) {
                    clearDetail();
                    return 0;
                }
                ch = (byte) result;
            }
        } while (ch == (byte) ';');
        // Reached when a value is followed by something other than ';'.
        detailCode = 7130;
        return -2002;
    }

    @Override
    public int getBoundary(byte[] buffer) {
        if (buffer == null) {
            throw new NullPointerException("buffer == null");
        }
        // The buffer must hold boundaryEnd - boundaryStart bytes; a boundary of 40 bytes needs a
        // buffer of at least 40.
        if (boundaryEnd - boundaryStart > buffer.length) {
            throw new NullPointerException("buffer too short");
        }
        // Returns 0 and leaves the buffer untouched when no boundary was recorded.
        if (boundaryEnd > boundaryStart) {
            return ByteUtils.copyBytes(input, boundaryStart, boundaryEnd, buffer);
        }
        return 0;
    }
}

/*
 * Scans a Content-Type header held in the inherited input bytes, recording whether the media type
 * is exactly application/x-www-form-urlencoded or multipart/form-data and where the value of a
 * boundary parameter lies. scanBody does all the work in one pass over input from position toward
 * limit, using the inherited atom, string and whitespace readers. It keeps its results in the
 * fields that resetState clears, and the getters and getBoundary read them afterwards. getBoundary
 * copies from the same input array, so its result only means something while that array still
 * holds the scanned header.
 */
package app.codec;

import app.codec.api.ReadStatus;

public class ContentTypeParser extends ByteScanner implements ReadStatus {
    private boolean urlEncoded = false;
    private boolean multipart = false;
    /**
     * boundaryStart and boundaryEnd are offsets into input marking a half-open range for the
     * boundary value; both zero means no boundary was recorded.
     */
    private int boundaryStart = 0;
    private int boundaryEnd = 0;

    @Override
    public boolean isUrlEncoded() {
        return urlEncoded;
    }

    @Override
    public int getBoundaryLength() {
        // Returns 0 for an unset range, where both offsets are zero, so the length is never
        // negative; for example, start 30 and end 33 give 3.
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
        int typeStart;
        int typeEnd;
        int subtypeStart;
        int subtypeEnd;
        int paramNameStart;
        int paramNameEnd;
        int paramValueStart;
        int paramValueEnd;
        // The method expects position to be below limit on entry, because it reads the first byte
        // here without checking.
        byte ch = input[position];
        int result;
        if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
            result = skipWhitespace(ch);
            if (result < 0) {
                detailCode = 7005;
                return unexpectedCharError;
            }
            ch = (byte) result;
        }
        // The type's range runs from the first non-whitespace byte to where readAtom leaves
        // position, and the byte that stopped the read is then taken from currentByte.
        typeStart = position;
        result = readAtom(ch);
        if (result < 0) {
            detailCode = 7010;
            return -2000;
        }
        typeEnd = position;
        ch = currentByte;
        // Whitespace may come between the type and the slash, but any other stopping byte fails
        // with detail 7030.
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
        // Steps past the slash, so a slash that is the last byte leaves no subtype and fails.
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
        subtypeStart = position;
        result = readAtom(ch);
        // endOfInputError is accepted as a non-error result; it ends parsing with success once the
        // type flags are set.
        if (result < 0 && result != endOfInputError) {
            detailCode = 7050;
            return -2000;
        }
        subtypeEnd = position;
        // The lengths are checked first so that the byte comparisons stay inside each atom and
        // most mismatches end early. Matching is case-sensitive, so Multipart/Form-Data sets
        // neither flag. An unrecognised type is not an error; it only leaves both flags false.
        if (typeEnd - typeStart == 11 && subtypeEnd - subtypeStart == 21) {
            if (input[typeStart] == (byte) 'a'
                    && input[typeStart + 1] == (byte) 'p'
                    && input[typeStart + 2] == (byte) 'p'
                    && input[typeStart + 3] == (byte) 'l'
                    && input[typeStart + 4] == (byte) 'i'
                    && input[typeStart + 5] == (byte) 'c'
                    && input[typeStart + 6] == (byte) 'a'
                    && input[typeStart + 7] == (byte) 't'
                    && input[typeStart + 8] == (byte) 'i'
                    && input[typeStart + 9] == (byte) 'o'
                    && input[typeStart + 10] == (byte) 'n'
                    && input[subtypeStart] == (byte) 'x'
                    && input[subtypeStart + 1] == (byte) '-'
                    && input[subtypeStart + 2] == (byte) 'w'
                    && input[subtypeStart + 3] == (byte) 'w'
                    && input[subtypeStart + 4] == (byte) 'w'
                    && input[subtypeStart + 5] == (byte) '-'
                    && input[subtypeStart + 6] == (byte) 'f'
                    && input[subtypeStart + 7] == (byte) 'o'
                    && input[subtypeStart + 8] == (byte) 'r'
                    && input[subtypeStart + 9] == (byte) 'm'
                    && input[subtypeStart + 10] == (byte) '-'
                    && input[subtypeStart + 11] == (byte) 'u'
                    && input[subtypeStart + 12] == (byte) 'r'
                    && input[subtypeStart + 13] == (byte) 'l'
                    && input[subtypeStart + 14] == (byte) 'e'
                    && input[subtypeStart + 15] == (byte) 'n'
                    && input[subtypeStart + 16] == (byte) 'c'
                    && input[subtypeStart + 17] == (byte) 'o'
                    && input[subtypeStart + 18] == (byte) 'd'
                    && input[subtypeStart + 19] == (byte) 'e'
                    && input[subtypeStart + 20] == (byte) 'd') {
                urlEncoded = true;
            }
        } else if (typeEnd - typeStart == 9 && subtypeEnd - subtypeStart == 9) {
            if (input[typeStart] == (byte) 'm'
                    && input[typeStart + 1] == (byte) 'u'
                    && input[typeStart + 2] == (byte) 'l'
                    && input[typeStart + 3] == (byte) 't'
                    && input[typeStart + 4] == (byte) 'i'
                    && input[typeStart + 5] == (byte) 'p'
                    && input[typeStart + 6] == (byte) 'a'
                    && input[typeStart + 7] == (byte) 'r'
                    && input[typeStart + 8] == (byte) 't'
                    && input[subtypeStart] == (byte) 'f'
                    && input[subtypeStart + 1] == (byte) 'o'
                    && input[subtypeStart + 2] == (byte) 'r'
                    && input[subtypeStart + 3] == (byte) 'm'
                    && input[subtypeStart + 4] == (byte) '-'
                    && input[subtypeStart + 5] == (byte) 'd'
                    && input[subtypeStart + 6] == (byte) 'a'
                    && input[subtypeStart + 7] == (byte) 't'
                    && input[subtypeStart + 8] == (byte) 'a') {
                multipart = true;
            }
        }
        // A header that ends right after the subtype, such as multipart/form-data with nothing
        // after it, succeeds with no boundary recorded.
        if (result == endOfInputError) {
            clearDetail();
            return 0;
        }

        // FOR KEY, VALUE PAIRS
        ch = currentByte;
        // After the subtype only optional whitespace and then ';' may follow. A failed whitespace
        // skip here is treated as the end of the header and returns success, and any other byte
        // gives detail 7060.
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
        // boundaryParam marks whether the current parameter's name is exactly "boundary"; it is
        // reset for each parameter so that only that parameter's value is recorded.
        byte boundaryParam = 0;
        do {
            // Each pass starts on a ';', so the increment moves onto the parameter name; a
            // trailing ';' with nothing after it fails with -2003.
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
            paramNameStart = position;
            result = readAtom(ch);
            paramNameEnd = position;
            if (result < 0 && result != endOfInputError) {
                detailCode = 7080;
                return -2003;
            }
            boundaryParam = 0;
            if (paramNameEnd - paramNameStart == 8 && input[paramNameStart] == (byte) 'b'
                    && input[paramNameStart + 1] == (byte) 'o'
                    && input[paramNameStart + 2] == (byte) 'u'
                    && input[paramNameStart + 3] == (byte) 'n'
                    && input[paramNameStart + 4] == (byte) 'd'
                    && input[paramNameStart + 5] == (byte) 'a'
                    && input[paramNameStart + 6] == (byte) 'r'
                    && input[paramNameStart + 7] == (byte) 'y') {
                boundaryParam = 1;
            }
            // If the input ends on a parameter name with no '=', any boundary range recorded
            // earlier is cleared. The whitespace-end and ';' cases below do the same, so a bare
            // trailing "boundary" leaves getBoundaryLength at 0.
            if (result == endOfInputError) {
                if (boundaryParam != 0) {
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
                    if (boundaryParam != 0) {
                        boundaryStart = 0;
                        boundaryEnd = 0;
                    }
                    clearDetail();
                    return 0;
                } else {
                    ch = (byte) result;
                }
            }
            // A name followed directly by ';' is accepted as a parameter without a value, and the
            // loop moves on to the next name.
            if (ch == (byte) ';') {
                if (boundaryParam != 0) {
                    boundaryStart = 0;
                    boundaryEnd = 0;
                }
                continue;
            }
            // Any byte other than ';' or '=' after a parameter name makes the parameter malformed.
            if (ch != (byte) '=') {
                detailCode = 7090;
                return -2001;
            }
            position++;
            if (position >= limit) {
                detailCode = 7095;
                return -2004;
            }
            int valueResult;
            ch = input[position];
            if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
                result = skipWhitespace(ch);
                if (result < 0) {
                    detailCode = 7100;
                    return -2004;
                }
                ch = (byte) result;
            }
            // The recorded range leaves out the quotes: for boundary="abc" with the opening quote
            // at offset 40, paramValueStart is 41, and if the string read stops at 45,
            // paramValueEnd is 44, giving a length of 3.
            if (ch == (byte) '"') {
                paramValueStart = position + 1;
                valueResult = readString(ch);
                if (valueResult < 0 && valueResult != endOfInputError) {
                    detailCode = 7110;
                    return -2002;
                }
                paramValueEnd = position - 1;
            } else {
                // An unquoted value runs to where readAtom stops; for example, boundary=abc with
                // 'a' at offset 30 gives start 30 and end 33.
                paramValueStart = position;
                valueResult = readAtom(ch);
                if (valueResult < 0 && valueResult != endOfInputError) {
                    detailCode = 7120;
                    return -2002;
                }
                paramValueEnd = position;
            }
            // A later boundary parameter overwrites an earlier one, so the last value wins.
            if (boundaryParam != 0) {
                boundaryStart = paramValueStart;
                boundaryEnd = paramValueEnd;
            }
            if (valueResult == endOfInputError) {
                clearDetail();
                return 0;
            }
            // After a value only whitespace and ';' may follow. Whitespace that runs to the end is
            // success, and a ';' repeats the loop for the next parameter.
            ch = currentByte;
            if (ch == (byte) ' ' || ch == (byte) '\r' || ch == (byte) '\n' || ch == (byte) '\t') {
                result = skipWhitespace(ch);
                if (result < 0) {
                    clearDetail();
                    return 0;
                }
                ch = (byte) result;
            }
        } while (ch == (byte) ';');
        // Reached when a value is followed, after optional whitespace, by a byte other than ';',
        // such as a stray comma.
        detailCode = 7130;
        return -2002;
    }

    @Override
    public int getBoundary(byte[] buffer) {
        if (buffer == null) {
            throw new NullPointerException("buffer == null");
        }
        if (boundaryEnd - boundaryStart > buffer.length) {
            throw new NullPointerException("buffer too short");
        }
        if (boundaryEnd > boundaryStart) {
            return ByteUtils.copyBytes(input, boundaryStart, boundaryEnd, buffer);
        }
        return 0;
    }
}

/*
 * Parses a Content-Disposition style header value held in the ByteScanner input. scanBody reads a
 * leading disposition type token and then a run of ";" separated key=value parameters. It records
 * only byte ranges, as offsets into input, for the type and for the name and filename values. The
 * getters copy or compare those ranges, so their results come from the last scan over the current
 * input. Reaching the end of input right after a complete type, key or value ends the parse with 0
 * and keeps what was recorded. Other malformed shapes set detailCode and return a negative code.
 */
package app.codec;

import qhs.interfaces.headerParser.Content_DispositionParser;

public class DispositionScanner extends ByteScanner implements Content_DispositionParser  {
    /**
     * Marker ids tell the parameter loop which recorded range, if any, a parsed value belongs to.
     */
    private static final int MARKER_NONE = -1;
    private static final int MARKER_NAME = 0;
    private static final int MARKER_FILENAME = 1;
    /**
     * Each pair is a start-inclusive, end-exclusive offset range into input. An end not greater
     * than its start means no value, and 0,0 is the cleared state.
     */
    private int nameStart, nameEnd;
    private int filenameStart, filenameEnd;
    private int typeStart = 0, typeEnd = 0;

    @Override
    public int getDispositionTypeLength() {
        // Gives 0 before any scan or after resetState, since both offsets are then 0.
        return (this.typeEnd - this.typeStart);
    }

    @Override
    public boolean compareNameParameterValue(byte[] value) {
        // Compares byte by byte against the recorded name range, and a null value throws
        // NullPointerException. A length mismatch, or a limit not past inputStart, gives false.
        // Example: a name range covering ab compared with {a,b} returns true, while {a} fails the
        // length check and returns false.
        if (value != null) {
            boolean valid = false;
            if (this.limit > this.inputStart) {
                int len = this.nameEnd - this.nameStart;
                if (len == value.length) {
                    valid = true;
                    int i = 0;
                    while (true) {
                        if (i >= len) {
                            break;
                        } else if (value[i] != this.input[this.nameStart + i]) {
                            valid = false;
                            break;
                        } else {
                            i++;
                        }
                    }
                }
            }
            return valid;
        }
        throw new NullPointerException("value == null");
    }

    @Override
    public byte[] getDispositionType() {
        // Returns a new copy of the type bytes, or an empty array when no type range is recorded.
        if (this.typeEnd > this.typeStart) {
            int len = this.typeEnd - this.typeStart;
            byte[] retValue = new byte[len];
            int i = 0;
            while (i < len) {
                retValue[i] = this.input[this.typeStart + i];
                i++;
            }
            return retValue;
        }
        return new byte[0];
    }

    public DispositionScanner() {
        this.typeStart = 0;
        this.typeEnd = 0;
        this.nameStart = 0;
        this.nameEnd = 0;
        this.filenameStart = 0;
        this.filenameEnd = 0;
    }

    @Override
    public byte[] getFilenameParameterValue() {
        // Returns a new copy of the filename value, or an empty array when none was recorded.
        if (this.filenameEnd > this.filenameStart) {
            int len = this.filenameEnd - this.filenameStart;
            byte[] retValue = new byte[len];
            int i = 0;
            while (i < len) {
                retValue[i] = this.input[this.filenameStart + i];
                i++;
            }
            return retValue;
        }
        return new byte[0];
    }

    private static void noop() {
    }

    @Override
    public int getFilenameParameterValue(byte[] buffer) {
        if (buffer != null) {
            // A buffer shorter than the value throws, and an unset value copies nothing and
            // returns 0. Otherwise the count comes from ByteUtils.copyBytes.
            if (this.filenameEnd - this.filenameStart > buffer.length) {
                throw new NullPointerException("buffer too short");
            } else if (this.filenameEnd > this.filenameStart) {
                return ByteUtils.copyBytes(this.input, this.filenameStart, this.filenameEnd, buffer);
            } else {
                return 0;
            }
        } else {
            throw new NullPointerException("buffer == null");
        }
    }

    @Override
    public int getNameParameterValueLength() {
        return this.nameEnd - this.nameStart;
    }

    @Override
    public int getFilenameParameterValueLength() {
        return this.filenameEnd - this.filenameStart;
    }

    @Override // app.codec.ByteScanner
    protected int scanBody() {
        byte readByte;
        int valueStart;
        int valueEnd;
        // Leading whitespace is skipped first. skipWhitespace yields the next byte as a
        // non-negative value, and any negative result here fails with detailCode 7005.
        byte firstByte = this.input[this.position];
        if (firstByte == space || firstByte == carriageReturn || firstByte == lineFeed || firstByte == tab) {
            int skipResult = skipWhitespace(firstByte);
            if (skipResult >= 0) {
                readByte = (byte) skipResult;
            } else {
                this.detailCode = 7005;
                return unexpectedCharError;
            }
        } else {
            readByte = firstByte;
        }
        // typeStart and typeEnd bracket only what readAtom consumes, so the skipped leading
        // whitespace is not part of the token.
        this.typeStart = this.position;
        int typeResult = readAtom(readByte);
        this.typeEnd = this.position;
        // A token ending with endOfInputError is a complete result that has no parameters.
        if (typeResult != 0) {
            if (typeResult == endOfInputError) {
                clearDetail();
                return 0;
            }
            this.detailCode = 7010;
            return -2000;
        }
        // currentByte holds the byte that stopped readAtom. After the type, only optional
        // whitespace and then 59 (";") may follow, or the parse fails with 7020. Example: "inline"
        // alone returns 0 at end of input, while "inline x" fails with 7020.
        byte afterType = this.currentByte;
        if (afterType != 59) {
            if (afterType == space || afterType == carriageReturn || afterType == lineFeed || afterType == tab) {
                int skipResult = skipWhitespace(afterType);
                if (skipResult == endOfInputError) {
                    clearDetail();
                    return 0;
                }
                afterType = (byte) skipResult;
            }
            if (afterType != 59) {
                this.detailCode = 7020;
                return -2000;
            }
        }
        // Each iteration reads one ";" separated parameter of the form key=value or key="value"
        while (true) {
            // position sits on the ";" here, so the increment steps past it. A ";" as the last
            // byte of input is an error (7025), unlike the end of input after a complete token.
            this.position++;
            if (this.position >= this.limit) {
                this.detailCode = 7025;
                return -2003;
            }
            byte paramByte = this.input[this.position];
            if (paramByte == space || paramByte == carriageReturn || paramByte == lineFeed || paramByte == tab) {
                int skipResult = skipWhitespace(paramByte);
                // Whitespace after ";" that ends with endOfInputError is an error here. Whitespace
                // after a key or a value that ends with endOfInputError finishes the parse
                // successfully.
                if (skipResult != endOfInputError) {
                    paramByte = (byte) skipResult;
                } else {
                    this.detailCode = 7030;
                    return -2003;
                }
            }
            // markerId stays MARKER_NONE for keys other than name and filename, so their values are
            // parsed but not recorded.
            int markerId = MARKER_NONE;
            int wordStart = this.position;
            // Only the result -1070 is rejected for the key. The key is matched against name and
            // filename before the end-of-input check, so input ending right after the word name
            // clears any earlier name value and still returns 0.
            int keyResult = readAtom(paramByte);
            int wordEnd = this.position;
            if (keyResult == -1070) {
                this.detailCode = 7040;
                return -2003;
            }
            // key "name"
            if (wordEnd - wordStart == 4 && this.input[wordStart] == 110 && this.input[wordStart + 1] == 97 && this.input[wordStart + 2] == 109 && this
                            .input[wordStart + 3] == 101) {
                // Clearing the range before reading the value means a repeated name key replaces
                // the earlier value. A value that then fails to parse leaves name empty.
                markerId = MARKER_NAME;
                this.nameEnd = 0;
                this.nameStart = 0;
            // key "filename"
            } else if (wordEnd - wordStart == 8 && this.input[wordStart] == 102 && this.input[wordStart + 1] == 105 && this.input[wordStart + 2] == 108 && this
                            .input[wordStart + 3] == 101 && this.input[wordStart + 4] == 110 && this.input[wordStart + 5] == 97 && this.input[wordStart + 6] == 109 && this
                            .input[wordStart + 7] == 101) {
                markerId = MARKER_FILENAME;
                this.filenameEnd = 0;
                this.filenameStart = 0;
            }
            if (keyResult == endOfInputError) {
                clearDetail();
                return 0;
            }
            byte afterKey = this.currentByte;
            if (afterKey == space || afterKey == carriageReturn || afterKey == lineFeed || afterKey == tab) {
                int skipResult = skipWhitespace(afterKey);
                if (skipResult != endOfInputError) {
                    afterKey = (byte) skipResult;
                } else {
                    clearDetail();
                    if (markerId == MARKER_NAME) {
                        this.nameEnd = 0;
                        this.nameStart = 0;
                    } else if (markerId == MARKER_FILENAME) {
                        this.filenameEnd = 0;
                        this.filenameStart = 0;
                    }
                    return 0;
                }
            }
            // A key followed directly by ";" has no value, and continue re-enters the loop, which
            // steps over that ";".
            if (afterKey == 59) {
                continue;
            } else if (afterKey != 61) {
                this.detailCode = 7050;
                return -2001;
            } else {
                // Steps past the "=", and a "=" at the end of input fails with 7055.
                this.position++;
                if (this.position >= this.limit) {
                    this.detailCode = 7055;
                    return -2004;
                }
                byte valueByte = this.input[this.position];
                if (valueByte == space || valueByte == carriageReturn || valueByte == lineFeed || valueByte == tab) {
                    int skipResult = skipWhitespace(valueByte);
                    if (skipResult != endOfInputError) {
                        valueByte = (byte) skipResult;
                    } else {
                        this.detailCode = 7060;
                        return -2004;
                    }
                }
                // 34 is the double quote byte, so the value is read as a quoted string. Any other
                // byte starts an unquoted atom.
                if (valueByte == 34) {
                    valueStart = this.position + 1;
                    int stringResult = readString(valueByte);
                    if (stringResult == 0) {
                        // The quoted range starts after the opening quote and ends one byte before
                        // where readString stopped. For name="ab" the recorded name is ab, without
                        // the quotes.
                        valueEnd = this.position - 1;
                    } else if (stringResult == endOfInputError) {
                        // A quoted value that runs to the end of input still has its range
                        // recorded before the parse succeeds.
                        int quotedEnd = this.position - 1;
                        if (markerId == MARKER_NAME) {
                            this.nameStart = valueStart;
                            this.nameEnd = quotedEnd;
                        } else if (markerId == MARKER_FILENAME) {
                            this.filenameStart = valueStart;
                            this.filenameEnd = quotedEnd;
                        }
                        clearDetail();
                        return 0;
                    } else {
                        this.detailCode = 7070;
                        return -2002;
                    }
                } else {
                    int atomStart = this.position;
                    int atomResult = readAtom(valueByte);
                    // An unquoted value range is exactly the bytes readAtom consumes.
                    if (atomResult == 0) {
                        valueEnd = this.position;
                        valueStart = atomStart;
                    } else if (atomResult == endOfInputError) {
                        int atomEnd = this.position;
                        if (markerId == MARKER_NAME) {
                            this.nameStart = atomStart;
                            this.nameEnd = atomEnd;
                        } else if (markerId == MARKER_FILENAME) {
                            this.filenameStart = atomStart;
                            this.filenameEnd = atomEnd;
                        }
                        clearDetail();
                        return 0;
                    } else {
                        this.detailCode = 7080;
                        return -2002;
                    }
                }
                // Values of keys other than name and filename are dropped here, because markerId
                // is still MARKER_NONE.
                if (markerId == MARKER_NAME) {
                    this.nameStart = valueStart;
                    this.nameEnd = valueEnd;
                } else if (markerId == MARKER_FILENAME) {
                    this.filenameStart = valueStart;
                    this.filenameEnd = valueEnd;
                }
                byte afterValue = this.currentByte;
                if (afterValue == space || afterValue == carriageReturn || afterValue == lineFeed || afterValue == tab) {
                    int skipResult = skipWhitespace(afterValue);
                    if (skipResult != endOfInputError) {
                        afterValue = (byte) skipResult;
                    } else {
                        clearDetail();
                        return 0;
                    }
                }
                // After a value, only optional whitespace and then ";" is accepted, and any other
                // byte fails with 7090. The loop therefore only repeats through a ";" and ends by
                // returning 0 at end of input or a negative code.
                if (afterValue != 59) {
                    this.detailCode = 7090;
                    return -2002;
                }
            }
        }
    }

    @Override
    public byte[] getNameParameterValue() {
        // Returns a new copy of the name value, or an empty array when none was recorded.
        if (this.nameEnd > this.nameStart) {
            int len = this.nameEnd - this.nameStart;
            byte[] retValue = new byte[len];
            int i = 0;
            while (i < len) {
                retValue[i] = this.input[this.nameStart + i];
                i++;
            }
            return retValue;
        }
        return new byte[0];
    }

    @Override
    protected void resetState() {
        // Returns every range to the empty 0,0 state that the constructor also sets, so all
        // getters then report no type, name or filename.
        this.typeStart = 0;
        this.typeEnd = 0;
        this.nameStart = 0;
        this.nameEnd = 0;
        this.filenameStart = 0;
        this.filenameEnd = 0;
    }

    @Override
    public int getDispositionType(byte[] buffer) {
        if (buffer != null) {
            // Throws when the buffer is shorter than the type, and returns 0 when no type is
            // recorded. Otherwise it returns the count from ByteUtils.copyBytes.
            if (this.typeEnd - this.typeStart > buffer.length) {
                throw new NullPointerException("buffer too short");
            } else if (this.typeEnd > this.typeStart) {
                return ByteUtils.copyBytes(this.input, this.typeStart, this.typeEnd, buffer);
            } else {
                return 0;
            }
        } else {
            throw new NullPointerException("buffer == null");
        }
    }
}

package app.codec;

import qhs.interfaces.headerParser.Content_DispositionParser;

/**
 * Scans a leading token followed by ";"-separated key=value or key="value" parameters. It records
 * the token and the values of the "name" and "filename" keys as index ranges into input.
 */
public class DispositionScanner extends ByteScanner implements Content_DispositionParser  {
    private static final int MARKER_NONE = -1;
    private static final int MARKER_NAME = 0;
    private static final int MARKER_FILENAME = 1;
    /**
     * Each range is half-open [start, end) into input, so start 3 and end 7 cover 4 bytes. Equal
     * bounds mean the value is absent.
     */
    private int nameStart, nameEnd;
    private int filenameStart, filenameEnd;
    private int markStart = 0, markEnd = 0;

    @Override
    public int getDispositionTypeLength() {
        return (this.markEnd - this.markStart);
    }

    @Override
    public boolean compareNameParameterValue(byte[] value) {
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

    /**
     * Copies the token range. An empty range yields a new zero-length array, never null.
     */
    @Override
    public byte[] getDispositionType() {
        if (this.markEnd > this.markStart) {
            int len = this.markEnd - this.markStart;
            byte[] retValue = new byte[len];
            int i = 0;
            while (i < len) {
                retValue[i] = this.input[this.markStart + i];
                i++;
            }
            return retValue;
        }
        return new byte[0];
    }

    public DispositionScanner() {
        this.markStart = 0;
        this.markEnd = 0;
        this.nameStart = 0;
        this.nameEnd = 0;
        this.filenameStart = 0;
        this.filenameEnd = 0;
    }

    /**
     * Copies the filename range, or returns a new zero-length array when it is empty.
     */
    @Override
    public byte[] getFilenameParameterValue() {
        if (this.filenameEnd > this.filenameStart) {
            int len = this.filenameEnd - this.filenameStart;
            byte[] retValue = new byte[len];
            byte[] byteValue = this.input;
            int i = 0;
            while (i < len) {
                retValue[i] = byteValue[this.filenameStart + i];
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

    /**
     * Length of the name value, 0 when absent.
     */
    @Override
    public int getNameParameterValueLength() {
        return this.nameEnd - this.nameStart;
    }

    /**
     * Length of the filename value, 0 when absent.
     */
    @Override
    public int getFilenameParameterValueLength() {
        return this.filenameEnd - this.filenameStart;
    }

    /**
     * Expects position at the first byte to scan. Returns 0 on success; failures return a negative
     * code and set detailCode.
     */
    @Override // app.codec.ByteScanner
    protected int scanBody() {
        byte readByte;
        int result;
        int result2;
        byte readByte2 = this.input[this.position];
        if (readByte2 == 32 || readByte2 == 13 || readByte2 == 10 || readByte2 == 9) {
            int acceptByte = skipWhitespace(readByte2);
            if (acceptByte >= 0) {
                readByte = (byte) acceptByte;
            } else {
                this.detailCode = 7005;
                return -1030;
            }
        } else {
            readByte = readByte2;
        }
        // markStart and markEnd bracket only what readAtom consumes, so the skipped leading
        // whitespace is not part of the token.
        this.markStart = this.position;
        int preAction = readAtom(readByte);
        this.markEnd = this.position;
        // A token ending with -1090 is a complete result that has no parameters.
        if (preAction != 0) {
            if (preAction == -1090) {
                clearDetail();
                return 0;
            }
            this.detailCode = 7010;
            return -2000;
        }
        // After the token only ";" may follow, optionally preceded by whitespace.
        byte byteValue5 = this.currentByte;
        if (byteValue5 != 59) {
            if (byteValue5 == 32 || byteValue5 == 13 || byteValue5 == 10 || byteValue5 == 9) {
                int acceptByte6 = skipWhitespace(byteValue5);
                if (acceptByte6 == -1090) {
                    clearDetail();
                    return 0;
                }
                byteValue5 = (byte) acceptByte6;
            }
            if (byteValue5 != 59) {
                this.detailCode = 7020;
                return -2000;
            }
        }
        // Each iteration reads one ";" separated parameter of the form key=value or key="value"
        while (true) {
            // Steps past the ";". A ";" as the last byte is rejected.
            this.position++;
            if (this.position >= this.limit) {
                this.detailCode = 7025;
                return -2003;
            }
            byte byteValue = this.input[this.position];
            if (byteValue == 32 || byteValue == 13 || byteValue == 10 || byteValue == 9) {
                int acceptByte2 = skipWhitespace(byteValue);
                // Whitespace after ";" that ends with -1090 is an error here. Whitespace after a
                // key or a value that ends with -1090 finishes the parse successfully.
                if (acceptByte2 != -1090) {
                    byteValue = (byte) acceptByte2;
                } else {
                    this.detailCode = 7030;
                    return -2003;
                }
            }
            // markerId stays -1 for keys other than name and filename, so their values are parsed
            // but not recorded.
            int markerId = -1;
            int wordStart = this.position;
            int acceptValue = readAtom(byteValue);
            int wordEnd = this.position;
            if (acceptValue == -1070) {
                this.detailCode = 7040;
                return -2003;
            }
            // key "name"
            if (wordEnd - wordStart == 4 && this.input[wordStart] == 110 && this.input[wordStart + 1] == 97 && this.input[wordStart + 2] == 109 && this
                            .input[wordStart + 3] == 101) {
                // Keys match case-sensitively. Each repeat of the key clears the earlier range, so
                // the last occurrence wins. A later bare or failing occurrence leaves the value
                // empty.
                markerId = 0;
                this.nameEnd = 0;
                this.nameStart = 0;
            // key "filename"
            } else if (wordEnd - wordStart == 8 && this.input[wordStart] == 102 && this.input[wordStart + 1] == 105 && this.input[wordStart + 2] == 108 && this
                            .input[wordStart + 3] == 101 && this.input[wordStart + 4] == 110 && this.input[wordStart + 5] == 97 && this.input[wordStart + 6] == 109 && this
                            .input[wordStart + 7] == 101) {
                markerId = 1;
                this.filenameEnd = 0;
                this.filenameStart = 0;
            }
            if (acceptValue == -1090) {
                clearDetail();
                return 0;
            }
            byte byteValue2 = this.currentByte;
            if (byteValue2 == 32 || byteValue2 == 13 || byteValue2 == 10 || byteValue2 == 9) {
                int acceptByte3 = skipWhitespace(byteValue2);
                if (acceptByte3 != -1090) {
                    byteValue2 = (byte) acceptByte3;
                } else {
                    clearDetail();
                    if (markerId == 0) {
                        this.nameEnd = 0;
                        this.nameStart = 0;
                    } else if (markerId == 1) {
                        this.filenameEnd = 0;
                        this.filenameStart = 0;
                    }
                    return 0;
                }
            }
            // A bare key followed by ";" has no value, and its range stays cleared.
            if (byteValue2 == 59) {
                continue;
            } else if (byteValue2 != 61) {
                this.detailCode = 7050;
                return -2001;
            } else {
                this.position++;
                if (this.position >= this.limit) {
                    this.detailCode = 7055;
                    return -2004;
                }
                byte byteValue3 = this.input[this.position];
                if (byteValue3 == 32 || byteValue3 == 13 || byteValue3 == 10 || byteValue3 == 9) {
                    int acceptByte4 = skipWhitespace(byteValue3);
                    if (acceptByte4 != -1090) {
                        byteValue3 = (byte) acceptByte4;
                    } else {
                        this.detailCode = 7060;
                        return -2004;
                    }
                }
                if (byteValue3 == 34) {
                    // The quoted range starts one byte after the opening quote. It ends one byte
                    // before the position readString leaves, so the quote bytes are excluded.
                    result = this.position + 1;
                    int readString = readString(byteValue3);
                    if (readString == 0) {
                        result2 = this.position - 1;
                    } else if (readString == -1090) {
                        int i = this.position - 1;
                        if (markerId == 0) {
                            this.nameStart = result;
                            this.nameEnd = i;
                        } else if (markerId == 1) {
                            this.filenameStart = result;
                            this.filenameEnd = i;
                        }
                        clearDetail();
                        return 0;
                    } else {
                        this.detailCode = 7070;
                        return -2002;
                    }
                } else {
                    int result3 = this.position;
                    int acceptValue2 = readAtom(byteValue3);
                    // An unquoted value range is exactly the bytes readAtom consumes.
                    if (acceptValue2 == 0) {
                        result2 = this.position;
                        result = result3;
                    } else if (acceptValue2 == -1090) {
                        int i2 = this.position;
                        if (markerId == 0) {
                            this.nameStart = result3;
                            this.nameEnd = i2;
                        } else if (markerId == 1) {
                            this.filenameStart = result3;
                            this.filenameEnd = i2;
                        }
                        clearDetail();
                        return 0;
                    } else {
                        this.detailCode = 7080;
                        return -2002;
                    }
                }
                // Ranges are stored only after the value parsed. A value that fails returns early
                // with the range left cleared.
                if (markerId == 0) {
                    this.nameStart = result;
                    this.nameEnd = result2;
                } else if (markerId == 1) {
                    this.filenameStart = result;
                    this.filenameEnd = result2;
                }
                byte byteValue4 = this.currentByte;
                if (byteValue4 == 32 || byteValue4 == 13 || byteValue4 == 10 || byteValue4 == 9) {
                    int acceptByte5 = skipWhitespace(byteValue4);
                    if (acceptByte5 != -1090) {
                        byteValue4 = (byte) acceptByte5;
                    } else {
                        clearDetail();
                        return 0;
                    }
                }
                // After a value only ";" may follow. The loop then resumes at that ";".
                if (byteValue4 != 59) {
                    this.detailCode = 7090;
                    return -2002;
                }
            }
        }
    }

    @Override
    public byte[] getNameParameterValue() {
        if (this.nameEnd > this.nameStart) {
            int len = this.nameEnd - this.nameStart;
            byte[] retValue = new byte[len];
            byte[] byteValue = this.input;
            int i = 0;
            while (i < len) {
                retValue[i] = byteValue[this.nameStart + i];
                i++;
            }
            return retValue;
        }
        return new byte[0];
    }

    @Override
    protected void resetState() {
        this.markStart = 0;
        this.markEnd = 0;
        this.nameStart = 0;
        this.nameEnd = 0;
        this.filenameStart = 0;
        this.filenameEnd = 0;
    }

    @Override
    public int getDispositionType(byte[] buffer) {
        if (buffer != null) {
            if (this.markEnd - this.markStart > buffer.length) {
                throw new NullPointerException("buffer too short");
            } else if (this.markEnd > this.markStart) {
                return ByteUtils.copyBytes(this.input, this.markStart, this.markEnd, buffer);
            } else {
                return 0;
            }
        } else {
            throw new NullPointerException("buffer == null");
        }
    }
}

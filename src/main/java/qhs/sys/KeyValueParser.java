/*
 * Parses text of key/value entries such as a = "x"; b = ["y", "z"] into KeyValue objects, which
 * callers then look up with get or list with getKeys. parse walks the string once with a position
 * index and collects entries in parsedValues, using buffer and arrayValues as scratch between
 * steps. On success the entries are copied into keyValues. At the first error parsing stops, a
 * ParsingResults code and a numeric errorDetail naming the failing check are stored, and keyValues
 * stays empty. get, getKeys and the result getters read only what the last parse call left, so
 * parse must run before them.
 */
package qhs.sys;

import java.util.ArrayList;

public class KeyValueParser {
    /**
     * Result codes stored by parse: OK is zero and every failure is negative, so a caller can test
     * the sign.
     */
    public static final class ParsingResults {
        public static final int CHARS_NOT_ENOUGH = -30;
        public static final int INVALID_FORMAT = -20;
        public static final int INVALID_KEY = -10;
        public static final int OK = 0;
    }

    /**
     * Scratch text for the key or quoted value being read; it is reset before each use and emptied
     * again when parse returns.
     */
    private StringBuilder buffer = new StringBuilder();
    /**
     * Identifies which check failed, as a number from 1000 to 1160 set just before the failing
     * return; it is 0 after a successful parse.
     */
    private int errorDetail;
    private int resultCode;
    /**
     * Elements of the array value being read; they become a String[] at the closing bracket.
     */
    private ArrayList<String> arrayValues;
    /**
     * Entries collected during one parse, in order; a repeated key keeps only its last value.
     */
    private ArrayList<KeyValue> parsedValues = new ArrayList<KeyValue>();
    /**
     * Result of the last successful parse; an empty array before any parse and after a failed one.
     */
    private KeyValue[] keyValues = new KeyValue[0];

    public KeyValueParser() {
        parsedValues = new ArrayList<KeyValue>();
        arrayValues = new ArrayList<String>();
        this.resultCode = ParsingResults.OK;
        this.resetErrorDetail();
    }

    /**
     * Replaces the result with an empty array, so get and getKeys find nothing until a parse
     * succeeds.
     */
    private void clearKeyValues() {
        for (int i = 0; i < keyValues.length; i++) {
            keyValues[i] = null;
        }
        this.keyValues = new KeyValue[0];
    }

    private void resetErrorDetail() {
        this.errorDetail = 0;
    }

    /**
     * Stores the code and returns false, so each error path can end with return fail(...) and
     * still leave the code for getParsingResult.
     */
    private boolean fail(int resultCode) {
        this.resultCode = resultCode;
        return false;
    }

    /**
     * Removes an entry with the same key before appending, so the later value wins and moves to
     * the end: for a="1"; b="2"; a="3" the result is b, then a with value 3. The length comparison
     * is a quick reject before equals.
     */
    private void addKeyValue(KeyValue kv) {
        String key = kv.getKey();
        int i = 0;
        int j = parsedValues.size();
        while (i < j) {
            String existingKey = parsedValues.get(i).getKey();
            if (key.length() == existingKey.length() && key.equals(existingKey)) {
                parsedValues.remove(i);
                break;
            }
            i++;
        }
        parsedValues.add(kv);
    }

    /**
     * Maps a result code to a short Chinese message (insufficient characters, invalid format,
     * invalid key) or to "ok"; any other code gives null.
     */
    public static synchronized String getParsingResultString(int resultCode) {
        if (resultCode == ParsingResults.CHARS_NOT_ENOUGH) {
            return "字符不足";
        }
        if (resultCode == ParsingResults.INVALID_FORMAT) {
            return "无效格式";
        }
        if (resultCode == ParsingResults.INVALID_KEY) {
            return "无效键";
        }
        if (resultCode == ParsingResults.OK) {
            return "ok";
        }
        return null;
    }

    public synchronized String getParsingResultString() {
        return KeyValueParser.getParsingResultString(this.resultCode);
    }

    /**
     * Returns true and fills keyValues when the whole string parses; an empty or all-whitespace
     * string succeeds with no entries.
     */
    public synchronized boolean parse(String str) {
        this.resetErrorDetail();
        this.resultCode = ParsingResults.OK;
        this.clearKeyValues();
        try {
            int length = str.length();
            char c = '\0';
            boolean afterEntry = false;
            int pos = 0;
            while (pos < length) {
                // Skips whitespace; here and below, any char up to and including space counts,
                // including tabs and newlines.
                for (; pos < length && (c = str.charAt(pos)) <= ' '; pos++);
                if (length <= pos) {
                    break;
                }
                pos++;
                // entries after the first must be separated by ';'
                if (afterEntry) {
                    if (c != ';') {
                        errorDetail = 1000;
                        return fail(ParsingResults.INVALID_KEY);
                    }
                    afterEntry = false;
                }
                // A lone ';' is taken as an empty entry, so ";;a="1";" parses. A key may not start
                // with '=', '"' or '['.
                switch (c) {
                    case ';':
                        continue;
                    case '=':
                        errorDetail = 1010;
                        return fail(ParsingResults.INVALID_KEY);
                    case '"': {
                        errorDetail = 1020;
                        return fail(ParsingResults.INVALID_KEY);
                    }
                    case '[': {
                        errorDetail = 1030;
                        return fail(ParsingResults.INVALID_KEY);
                    }
                }
                // Any other char starts the key. Later key chars may be anything above space
                // except '=' and ';', so a"b is a valid key.
                buffer.setLength(0);
                afterEntry = true;
                buffer.append(c);
                while (pos < length && (c = str.charAt(pos)) > ' ' && c != '=') {
                    pos++;
                    if (c == ';') {
                        errorDetail = 1040;
                        return fail(ParsingResults.INVALID_KEY);
                    }
                    buffer.append(c);
                }
                // The key ran to the end of the input without '=': "abc" fails with 1050.
                if (length <= pos) {
                    errorDetail = 1050;
                    return fail(ParsingResults.CHARS_NOT_ENOUGH);
                }
                for (; pos < length && (c = str.charAt(pos)) <= ' '; pos++);
                if (length <= pos) {
                    errorDetail = 1060;
                    return fail(ParsingResults.CHARS_NOT_ENOUGH);
                }
                pos++;
                // Whitespace inside a key ends it, so a b="1" fails here with 1070 at the 'b'.
                if (c != '=') {
                    errorDetail = 1070;
                    return fail(ParsingResults.INVALID_FORMAT);
                }
                for (; pos < length && (c = str.charAt(pos)) <= ' '; pos++);
                if (length <= pos) {
                    errorDetail = 1080;
                    return fail(ParsingResults.CHARS_NOT_ENOUGH);
                }
                pos++;
                String key = buffer.toString();
                // Quoted value: a backslash takes the next char as it is, so \" gives a quote and
                // \n gives the letter n; no other escapes exist.
                if (c == '"') {
                    buffer.setLength(0);
                    boolean endQuote = false;
                    while (pos < length) {
                        c = str.charAt(pos++);
                        if (c == '"') {
                            endQuote = true;
                            break;
                        }
                        if (c == '\\') {
                            if (pos >= length) {
                                errorDetail = 1090;
                                return fail(ParsingResults.CHARS_NOT_ENOUGH);
                            }
                            c = str.charAt(pos++);
                        }
                        buffer.append(c);
                    }
                    if (!endQuote) {
                        errorDetail = 1100;
                        return fail(ParsingResults.CHARS_NOT_ENOUGH);
                    }
                    this.addKeyValue(new KeyValue(key, buffer.toString()));
                    buffer.setLength(0);
                } else {
                    // Anything other than a quote or '[' as the value, such as a bare number, is a
                    // format error.
                    if (c != '[') {
                        errorDetail = 1160;
                        return fail(ParsingResults.INVALID_FORMAT);
                    }
                    boolean afterElement = false;
                    boolean closed = false;
                    // Reads comma-separated quoted elements until ']'. afterElement is true right
                    // after an element and then demands ',' or ']'. A ',' that follows no element
                    // is skipped, so [,"a",,] yields the single element "a".
                    arrays: while (pos < length) {
                        for (; pos < length && (c = str.charAt(pos)) <= ' '; pos++) ;
                        if (length <= pos) {
                            errorDetail = 1110;
                            return fail(ParsingResults.CHARS_NOT_ENOUGH);
                        }
                        pos++;
                        if (c == ']') {
                            // The elements are copied out and arrayValues is cleared, so the next
                            // array in the same string starts empty; [] gives a zero-length array.
                            String[] values = new String[arrayValues.size()];
                            arrayValues.toArray(values);
                            arrayValues.clear();
                            addKeyValue(new KeyValue(key, values));
                            closed = true;
                            break arrays;
                        }
                        // array elements must be separated by ','
                        if (afterElement) {
                            if (c != ',') {
                                errorDetail = 1115;
                                return fail(ParsingResults.INVALID_FORMAT);
                            }
                            afterElement = false;
                        }
                        if (c != ',') {
                            if (c != '"') {
                                errorDetail = 1120;
                                return fail(ParsingResults.INVALID_FORMAT);
                            }
                            buffer.setLength(0);
                            afterElement = false;
                            while (pos < length) {
                                c = str.charAt(pos++);
                                if (c == '"') {
                                    afterElement = true;
                                    break;
                                }
                                if (c == '\\') {
                                    if (pos >= length) {
                                        errorDetail = 1130;
                                        return fail(ParsingResults.CHARS_NOT_ENOUGH);
                                    }
                                    c = str.charAt(pos++);
                                }
                                buffer.append(c);
                            }
                            if (afterElement) {
                                arrayValues.add(buffer.toString());
                                buffer.setLength(0);
                                afterElement = true;
                                continue;
                            }
                            errorDetail = 1140;
                            return fail(ParsingResults.CHARS_NOT_ENOUGH);
                        }
                    }
                    // Reached when the input ends right after an element or a comma, as in k=["a".
                    if (!closed) {
                        errorDetail = 1150;
                        return fail(ParsingResults.CHARS_NOT_ENOUGH);
                    }
                }
            }
            // The copy is made here because the finally block clears parsedValues.
            keyValues = new KeyValue[parsedValues.size()];
            parsedValues.toArray(keyValues);
            return true;
        } finally {
            // Runs on success, on failure and on exceptions alike, so the scratch lists never
            // carry data into the next call.
            buffer.setLength(0);
            parsedValues.clear();
            arrayValues.clear();
        }
    }

    /**
     * Linear search over the last successful parse; returns null when the key is absent or the
     * last parse failed. A null key throws once there is any entry, because key.length() is
     * called.
     */
    public synchronized KeyValue get(String key) {
        for (KeyValue e : keyValues) {
            String entryKey = e.getKey();
            if (entryKey.length() == key.length() && entryKey.equals(key))
                return e;
        }
        return null;
    }

    /**
     * Keys in entry order; a repeated key sits at the position of its last occurrence.
     */
    public synchronized String[] getKeys() {
        String[] keys = new String[keyValues.length];
        int i = 0;
        for (KeyValue e : keyValues)
            keys[i++] = e.getKey();
        return keys;
    }

    public synchronized int getParsingResult() {
        return this.resultCode;
    }

    public synchronized int getErrorDetail() {
        return this.errorDetail;
    }

}

/*
 * Immutable pair of a key string and a value string; neither is checked, so either may be null.
 */
package app.codec;

public class KeyValue {

    private final String key, value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public KeyValue(String k, String v) {
        key = k;
        value = v;
    }
}

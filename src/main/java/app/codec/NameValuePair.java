package app.codec;

import app.codec.api.NamedElement;

/**
 * Both fields are final, so a pair never changes after construction.
 */
public class NameValuePair implements NamedElement {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return value;
    }

    @Override
    public String getDisplayName() {
        return name;
    }
}

/*
 * Holds a path and password pair of strings that the constructor sets once and the getters return
 * unchanged; either may be null.
 */
package app.codec;

import app.codec.api.NamedElement;

public class NameValuePair implements NamedElement {
    private final String path;
    private final String password;

    public NameValuePair(String path, String password) {
        this.path = path;
        this.password = password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getPath() {
        return path;
    }
}

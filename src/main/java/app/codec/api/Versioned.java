package app.codec.api;

/**
 * Simple versioning contract for objects.
 */
public interface Versioned {

    /**
     * Pairs a text label with an int version number.
     */
    public String getLabel();

    public int getVersion();
}

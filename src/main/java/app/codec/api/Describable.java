package app.codec.api;

/**
 * Interface for describable elements.
 */
public interface Describable {

    /**
     * Returns the description.
     *
     * @return Description string
     */
    public String getDescription();
}

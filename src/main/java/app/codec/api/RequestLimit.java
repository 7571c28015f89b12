package app.codec.api;

/**
 * Interface for a request size limit.
 */
public interface RequestLimit {

    /**
     * Returns the limit.
     */
    public int getLimit();

    /**
     * Sets the limit.
     *
     * @param limit The limit
     */
    public void setLimit(int limit);
}

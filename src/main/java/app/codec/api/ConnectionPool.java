package app.codec.api;

/**
 * Pool of channels.
 *
 * @see Channel
 * @see ChannelState
 */
public interface ConnectionPool {

    /**
     * Clears all connections from the pool.
     */
    public void clear();

    /**
     * Adds a channel to the pool.
     *
     * @param channel The channel to add
     */
    public void add(Channel channel);

    /**
     * Checks if the pool is empty.
     *
     * @return true if no connections are pooled
     */
    public boolean isEmpty();

    public Channel[] getActiveChannels();

    public Channel[] getIdleChannels();

    /**
     * Takes a long idle cutoff, matching the long timestamps Channel reports, and returns an int
     * result.
     */
    public int closeIdleBefore(long idleTime);
}

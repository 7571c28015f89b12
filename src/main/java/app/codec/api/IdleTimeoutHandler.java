package app.codec.api;

/**
 * Adds a date to IdleAware, set in epoch milliseconds.
 */
public interface IdleTimeoutHandler extends IdleAware
{

    public void setTimeInMillis(long millis);
}

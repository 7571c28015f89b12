package app.codec.api;

/**
 * Adds a settable long idle timeout to IdleAware.
 */
public interface IdleTimeoutHandler extends IdleAware
{

    public void setIdleTimeout(long timeout);
}

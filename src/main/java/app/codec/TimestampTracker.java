package app.codec;

import qhs.api.Clock;

/**
 Time tracker.
 */
public class TimestampTracker implements Clock
{
    private long t = 0L;

    @Override
    public synchronized long getFirstTime()
    {
        // Each call stores the current time; getLastTime returns that value, or 0 before the first
        // call.
        this.t = System.currentTimeMillis();
        return this.t;
    }

    @Override
    public synchronized long getLastTime()
    {
        return this.t;
    }
}

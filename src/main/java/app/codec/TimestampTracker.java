/*
 * Reads the system clock in milliseconds and keeps the last reading, so it can be returned later
 * without reading the clock again.
 */
package app.codec;

import qhs.api.Clock;

/**
 Time tracker.
 */
public class TimestampTracker implements Clock
{
    /**
     * Stays 0 until getCurrentTime is first called.
     */
    private long lastTime = 0L;

    @Override
    public synchronized long getCurrentTime()
    {
        this.lastTime = System.currentTimeMillis();
        return this.lastTime;
    }

    @Override
    public synchronized long getLastTime()
    {
        return this.lastTime;
    }
}

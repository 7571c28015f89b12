package app.codec;

/**
 * The count shared by AwaitCompletion's waiters: 0 when idle (not started, or reset), above 0
 * once started, below 0 when cancelled more often than started.
 */
class Counter
{
    private volatile int count = 0;

    public void increment()
    {
        this.count++;
    }

    public void decrement()
    {
        this.count--;
    }

    public boolean isStarted()
    {
        return this.count > 0;
    }

    public boolean isFailed()
    {
        return this.count < 0;
    }

    public boolean isIdle()
    {
        return this.count == 0;
    }

    public void reset()
    {
        this.count = 0;
    }
}

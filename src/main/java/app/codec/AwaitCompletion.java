/*
 * Implements WorkerState so that every wait and wakeup synchronizes on one private Monitor and
 * updates one shared Counter. markStarted goes through WaitUntilDone, which increments the counter
 * and then blocks until the counter reports started. waitFor goes through TimedWaiter, which
 * increments, waits at most maxWait, and decrements again. cancel goes through Notifier, which
 * wakes one waiting thread and decrements. The query methods and reset only read or reset the
 * counter and take no lock.
 */
package app.codec;

import app.codec.api.WorkerState;

public class AwaitCompletion implements WorkerState
{
    private final Counter counter;
    private final WaitUntilDone completionWaiter;
    private final TimedWaiter timedWaiter;
    private final Notifier notifier;
    private final Monitor monitor;

    public AwaitCompletion()
    {
        monitor = new Monitor();
        counter = new Counter();
        completionWaiter = new WaitUntilDone(counter);
        timedWaiter = new TimedWaiter(counter);
        notifier = new Notifier(counter);
    }
    
    @Override
    public boolean isIdle()
    {
        return counter.isIdle();
    }
    
    @Override
    public boolean isSignaled()
    {
        return counter.isFailed();
    }
    
    @Override
    public boolean isStarted()
    {
        return counter.isStarted();
    }
    
    @Override
    public void waitFor(long maxWait)
    {
        // The timed wait runs while holding the monitor's lock, and Object.wait releases that lock
        // while the thread sleeps.
        monitor.awaitTimed(timedWaiter, maxWait);
    }
    
    @Override
    public void reset()
    {
        counter.reset();
    }
    
    @Override
    public void markStarted()
    {
        // Blocks the caller in WaitUntilDone's loop until the counter reports started, so a notify
        // from cancel only wakes it for another check.
        monitor.await(completionWaiter);
    }
    
    @Override
    public void cancel()
    {
        // Uses notify, not notifyAll, so at most one thread waiting on the monitor wakes per call.
        monitor.await(notifier);
    }
    
    /**
     * Both methods are synchronized on this instance, so each Waiter callback runs holding the
     * lock that wait and notify on it require; without it they throw IllegalMonitorStateException.
     */
    private static final class Monitor
    {
        public synchronized void await(Waiter waiter)
        {
            waiter.onWait(this);
        }
        
        public synchronized void awaitTimed(Waiter waiter, long maxWait)
        {
            waiter.onTimedWait(this, maxWait);
        }
    }
    
    /**
     * Each implementation fills in one of the two callbacks and leaves the other empty, so the
     * caller picks the callback that matches the Waiter.
     */
    private static interface Waiter
    {
        void onWait(Monitor monitor);
        void onTimedWait(Monitor monitor, long maxWait);
    }
    
    private static class WaitUntilDone implements Waiter
    {
        private final Counter counter;
        
        @Override
        public void onWait(Monitor monitor)
        {
            // The count goes up before waiting. After each wakeup the loop re-checks isStarted, so
            // spurious wakeups and swallowed interrupts keep the thread waiting.
            counter.increment();
            while (!counter.isStarted())
            {
                try
                {
                    monitor.wait();
                }
                catch (Exception ex)
                {
                    
                }
            }
        }

        @Override
        public void onTimedWait(Monitor monitor, long maxWait)
        {
            
        }
        
        public WaitUntilDone(Counter counter)
        {
            this.counter = counter;
        }
    }
    
    private static class TimedWaiter implements Waiter
    {
        private final Counter counter;
        
        @Override
        public void onWait(Monitor monitor)
        {
            
        }

        @Override
        public void onTimedWait(Monitor monitor, long maxWait)
        {
            counter.increment();
            try
            {
                // A maxWait of 0 waits with no timeout until notified, and a negative maxWait
                // throws IllegalArgumentException, which the catch below swallows.
                monitor.wait(maxWait);
            }
            catch (Exception ex)
            {
                
            }
            finally 
            {
                // The decrement sits in finally, so the increment above is undone whether the wait
                // times out, is notified or throws.
                counter.decrement();
            }
        }
        
        public TimedWaiter(Counter counter)
        {
            this.counter = counter;
        }
    }
    
    private static class Notifier implements Waiter
    {
        private final Counter counter;
        
        @Override
        public void onWait(Monitor monitor)
        {
            // The notify and the decrement both run under the monitor lock, so the woken thread
            // cannot resume until this method returns.
            monitor.notify();
            counter.decrement();
        }

        @Override
        public void onTimedWait(Monitor monitor, long maxWait)
        {
            
        }
        
        public Notifier(Counter counter)
        {
            this.counter = counter;
        }
    }
}

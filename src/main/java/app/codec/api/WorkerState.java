package app.codec.api;

/**
 * Worker flags plus park, wake and cancel controls, with a long wait time.
 */
public interface WorkerState {

    public boolean isSignaled();

    public boolean isBlocked();

    public void setWaitTime(long waitTime);

    public void wake();

    public boolean isTimedOut();

    public void cancel();

    public void park();
}

package app.codec.api;

/**
 * Worker flags plus start, reset and cancel controls, and a wait of at most a given time.
 */
public interface WorkerState {

    public boolean isSignaled();

    public boolean isStarted();

    public void waitFor(long maxWait);

    public void markStarted();

    public boolean isIdle();

    public void cancel();

    public void reset();
}

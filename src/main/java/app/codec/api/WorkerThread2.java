package app.codec.api;

/**
 * A started worker thread and the state of its current task; start, interrupt, isAlive and
 * join(long) are java.lang.Thread's.
 */
public interface WorkerThread2 {

	WorkerState getCurrentTask();

	void start();

	void interrupt();

	boolean isAlive();

	void join(long millis) throws InterruptedException;

}

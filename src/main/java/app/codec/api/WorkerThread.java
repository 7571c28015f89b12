/*
 * Declares thread-like controls for a worker, where join takes a timeout and may throw
 * InterruptedException.
 */
package app.codec.api;

public interface WorkerThread {

	WorkerState getWorkerState();

	long getId();

	void finishTask();

	void join(long timeout) throws InterruptedException;

	void start();

	void interrupt();

	boolean isAlive();

}

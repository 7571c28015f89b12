package app.codec.api;

/**
 * A thread-like worker with state monitoring.
 */
public interface ManagedThread {

	/**
	 * Gets the unique ID.
	 * 
	 * @return ID
	 */
	public long getId();

	/**
	 * CPU time, start time and time slice are all longs, unlike the int counts used elsewhere.
	 */
	public long getCpuTime();

	public void interrupt();

	/**
	 * Starts the worker.
	 */
	public void start();

	public void pause();

	public void resumeWork();

	/**
	 * Gives access to the worker's blocked, signaled and timed-out flags.
	 */
	public WorkerState getWorkerState();

	public long getStartTime();

	/**
	 * Checks if the worker is alive.
	 * 
	 * @return true if alive, false otherwise
	 */
	public boolean isAlive();

	/**
	 * Waits for the worker to complete.
	 *
	 * @param timeout the maximum time to wait in milliseconds
	 * @throws InterruptedException if interrupted while waiting
	 */
	public void join(long timeout) throws InterruptedException;

	public long getTimeSlice();
}

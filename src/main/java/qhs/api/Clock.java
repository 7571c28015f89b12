package qhs.api;

/**
 * A clock that remembers the last time it was read.
 */
public interface Clock {

	/**
	 * Reads the current time in milliseconds and records it.
	 */
	long getCurrentTime();

	/**
	 * The time recorded by the last getCurrentTime.
	 */
	long getLastTime();

}

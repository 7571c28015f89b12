package qhs.api;

/**
 * A clock that remembers the last time it was read.
 */
public interface Clock {

	/**
	 * Reads the current time in milliseconds and records it.
	 */
	long getFirstTime();

	/**
	 * The time recorded by the last getFirstTime.
	 */
	long getLastTime();

}

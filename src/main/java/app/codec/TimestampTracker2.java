/*
 * Records start and stop times read from the injected clock, with -1 as the unset value that the
 * clear methods restore; marks can repeat in any order, each overwriting the last.
 */
package app.codec;

import qhs.api.Clock;
import qhs.api.TimestampTrackerApi;

public class TimestampTracker2 implements TimestampTrackerApi {
	private long       startTime   = -1;
	private long       stopTime    = -1;
	private final Clock clock;
	public TimestampTracker2(final Clock currentTime) {
		// Rejected eagerly so markStart and markStop cannot fail later on a missing clock.
		if (currentTime == null) {
			throw new NullPointerException("currentTime == null");
		}
		this.clock = currentTime;
	}
	@Override
	public synchronized long getStopTime() {
		return stopTime;
	}
	@Override
	public synchronized void clearStopTime() {
		stopTime = -1;
	}
	@Override
	public synchronized long getStartTime() {
		return startTime;
	}
	@Override
	public synchronized void markStop() {
		stopTime = clock.getCurrentTime();
	}
	@Override
	public synchronized void clearStartTime() {
		startTime = -1;
	}
	@Override
	public synchronized void markStart() {
		startTime = clock.getCurrentTime();
	}
	private static void noop() {
		;;
	}
}

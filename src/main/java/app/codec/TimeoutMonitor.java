package app.codec;

import qhs.api.Clock;
import app.codec.api.WorkerState;
import qhs.internal.TimeoutChecker;

public class TimeoutMonitor implements TimeoutChecker {

	private long timeouts;

	public long getTimeouts() {
		return timeouts;
	}

	public static final long DEFAULT_TIMEOUT_MS = 10000;

	public static final long SLEEP_MS = 100;

	private final Clock clock;

	public TimeoutMonitor() {
		this(DEFAULT_TIMEOUT_MS);
	}

	private final long timeoutMs;

	public long getTimeoutMs() {
		return timeoutMs;
	}

	@Override
	public void reset() {
		lastCheck = 0;
		timeouts = 0;
	}

	private long lastCheck;

	@Override
	public void check() {

		long now = clock.getCurrentTime();

		// The first call, or the first after reset, only records the start time.
		if (lastCheck <= 0) {
			lastCheck = now;
		} else {
			// Measured from that first time: with the 10000 ms default, a call 10000 ms or more
			// later counts a timeout and waits up to 100 ms.
			if (now - lastCheck >= timeoutMs) {
				++timeouts;
				workerState.waitFor(SLEEP_MS);
			}
		}
	}

	private final WorkerState workerState = new AwaitCompletion();

	public TimeoutMonitor(long timeoutMs) {
		this.clock = new TimestampTracker();
		this.lastCheck = 0;
		this.timeouts = 0;

		this.timeoutMs = timeoutMs;
	}

	public long getLastCheck() {
		return lastCheck;
	}
}

package qhs.api;

public interface TimestampTrackerApi {

	void markStart();

	void markStop();

	long getStartTime();

	long getStopTime();

	void clearStartTime();

	void clearStopTime();

}

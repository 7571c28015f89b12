package qhs.internal;

public interface TimeoutChecker {

	void check();

	void reset();

}

package app.codec.api;

public interface Job {

	/**
	 * Runs while the RewritingHandler's lock is held.
	 */
	void accept(RewritingHandler h0) throws Throwable;

}

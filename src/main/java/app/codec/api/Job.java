package app.codec.api;

public interface Job {

	/**
	 * Runs while the RewritingHandler's lock is held.
	 */
	void accept(RewritingHandler handler) throws Throwable;

}

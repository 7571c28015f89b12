package qhs.sys;

/**
 * What ThreadContext.push reports.
 */
public enum PushResult {
	/** The promise was sent and the pushed response can be written. */
	PUSHED,
	/** No push is possible: not HTTP/2, push disabled by the peer, or already pushing. */
	NOT_ALLOWED
}

package qhs.sys;

/**
 * What URLRewriter.rewrite decided for a request.
 */
public enum RewriteResult {
	/** The (rewritten) URI names a resource that the FileRetriever serves. */
	RESOURCE_URL
}

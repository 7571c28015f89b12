package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.ResponseHeader;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.URIParser;
import qhs.sys.RewriteResult;

/**
 * Holds a replaceable Rewriter and offers the same rewrite signature, plus job processing and
 * the rewriter's commands.
 */
public interface RewritingHandler {

	public Rewriter getRewriter();

	public void setRewriter(Rewriter pageRewriter);

	public ResponseHeader[] getResponseHeaders();

	public RewriteResult rewrite(ThreadContext threadContext, Connection conn, URIParser uriParse) throws Throwable;

	public void process(Job job) throws Throwable;

	public String update(String command) throws Throwable;
}

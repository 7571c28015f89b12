/*
 * Declares a rewrite step that works on a URIParser for the current request and connection and
 * returns a RewriteResult. It also has a getter for appended response headers and a string-command
 * update.
 */
package qhs.interfaces;

import qhs.sys.RewriteResult;

public interface URLRewriter {

	public abstract String update(String cmd) throws Throwable;

	public abstract qhs.sys.RewriteResult rewrite(ThreadContext context, Connection connection, URIParser uriParser) throws Throwable;

	public abstract ResponseHeader[] getAppendedResponseHeaders();

}

package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.ResponseHeader;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.URIParser;
import qhs.sys.RewriteResult;

/**
 * Interface for URL rewriting and URI transformation.
 *
 * @see RewritingHandler
 * @see ContextHandler
 * @see URIParser
 */
public interface Rewriter {

    /**
     * Passes a command to the rewriter.
     *
     * @param command The command
     *
     * @return The rewriter's answer
     *
     * @throws Throwable If the command fails
     */
    public String update(String command) throws Throwable;

    /**
     * Returns the plug-in class of this rewriter.
     *
     * @return the plug-in class
     */
    public ClassProvider getPluginClass();

    /**
     * Rewrites a URI using the provided context and connection.
     *
     * @param context Thread context
     * @param conn Connection object
     * @param uriParser URI parser for parsing the URI
     *
     * @return RewriteResult containing the rewritten URI
     *
     * @throws Throwable If rewriting fails
     */
    public RewriteResult rewrite(ThreadContext context, Connection conn, URIParser uriParser) throws Throwable;

    /**
     * Returns the response headers.
     *
     * @return ResponseHeader array for the response
     */
    public ResponseHeader[] getHeaders();
}

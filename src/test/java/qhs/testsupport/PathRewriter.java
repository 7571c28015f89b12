/*
 * Rewrites two exact request paths and returns RESOURCE_URL for every request, whether or not it
 * rewrote. It also hands the server the same one-header array to append to each response.
 */
package qhs.testsupport;

import java.nio.charset.StandardCharsets;

import qhs.interfaces.Connection;
import qhs.interfaces.ResponseHeader;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.URIParser;
import qhs.interfaces.URLRewriter;
import qhs.sys.ResponseHeaderCreater;
import qhs.sys.RewriteResult;

/** A test plug-in: rewrites /home to the file /a.txt and /m to the module /form, and appends "x-rewriter: on". */
public class PathRewriter implements URLRewriter {

    /**
     * Built once per instance; getAppendedResponseHeaders returns this same array on every call.
     */
    private final ResponseHeader[] headers = { ResponseHeaderCreater.create("x-rewriter", "on") };

    public PathRewriter() throws Throwable {
    }

    @Override
    public String update(final String cmd) {
        return "rewriter got " + cmd;
    }

    @Override
    public RewriteResult rewrite(final ThreadContext context, final Connection connection, final URIParser uri) {
        // The path must match exactly, so "/home/x" or "/m/" passes through unchanged.
        if (uri.pathEquals(bytes("/home"))) {
            uri.setPath(true, bytes("/a.txt"));
        } else if (uri.pathEquals(bytes("/m"))) {
            uri.setPath(true, bytes("/form"));
        }
        return RewriteResult.RESOURCE_URL;
    }

    @Override
    public ResponseHeader[] getAppendedResponseHeaders() {
        return headers;
    }

    private static byte[] bytes(final String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}

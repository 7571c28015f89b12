/*
 * Wraps a URLRewriter plug-in so the server can use it as a Rewriter. The constructor creates one
 * instance of the provider's type, and update, rewrite and getHeaders forward to that instance,
 * while getPluginClass returns the provider.
 */
package app.codec;

import app.codec.api.ClassProvider;
import app.codec.api.Rewriter;
import qhs.interfaces.Connection;
import qhs.interfaces.ResponseHeader;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.URIParser;
import qhs.interfaces.URLRewriter;
import qhs.sys.RewriteResult;

/**
 * The configured URLRewriter as the server's DelegatingRewriter holds it.
 */
public class PluginRewriter implements Rewriter {

    private final ClassProvider provider;
    /**
     * Package-visible so the server can register the plug-in instance itself with its invoker.
     */
    final URLRewriter rewriter;

    public PluginRewriter(final ClassProvider provider) throws Throwable {
        this.provider = provider;
        // Needs a public no-argument constructor, and a type that is not a URLRewriter fails here
        // with ClassCastException.
        this.rewriter = (URLRewriter) provider.getType().getConstructor().newInstance();
    }

    @Override
    public String update(final String command) throws Throwable {
        return rewriter.update(command);
    }

    @Override
    public ClassProvider getPluginClass() {
        return provider;
    }

    @Override
    public RewriteResult rewrite(final ThreadContext context, final Connection conn, final URIParser uriParser)
            throws Throwable {
        return rewriter.rewrite(context, conn, uriParser);
    }

    @Override
    public ResponseHeader[] getHeaders() {
        return rewriter.getAppendedResponseHeaders();
    }
}

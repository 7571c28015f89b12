package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.ResponseHeader;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.URIParser;
import qhs.sys.RewriteResult;
import app.codec.api.Job;
import app.codec.api.Rewriter;
import app.codec.api.RewritingHandler;

/**
  Rewriter that delegates to another nullable rewriter.
 */
public class DelegatingRewriter implements RewritingHandler
{
    /**
     * null means no rewriter is set, and each method then returns its default.
     */
    private Rewriter rr = null;

    @Override
    public synchronized String update(final String command) throws Throwable
    {
        if (this.rr != null)
        {
            return this.rr.update(command);
        }

        return null;
    }

    @Override
    public synchronized Rewriter getRewriter()
    {
        return this.rr;
    }

    @Override
    public synchronized void process(final Job s) throws Throwable
    {
        // The job runs while this object's lock is held, so other calls on this handler wait until
        // accept returns.
        s.accept(this);
    }

    @Override
    public synchronized void setRewriter(final Rewriter r)
    {
        this.rr = r;
    }

    @Override
    public synchronized ResponseHeader[] getResponseHeaders()
    {
        if (this.rr != null)
        {
            return this.rr.getHeaders();
        }

        // Callers must handle a null result when no rewriter is set.
        return null;
    }

    @Override
    public synchronized RewriteResult rewrite(final ThreadContext tc, final Connection c,
            final URIParser uri) throws Throwable
    {
        if (this.rr != null)
        {
            return this.rr.rewrite(tc, c, uri);
        }

        // With no rewriter set, every request is treated as RESOURCE_URL.
        return RewriteResult.RESOURCE_URL;
    }
}

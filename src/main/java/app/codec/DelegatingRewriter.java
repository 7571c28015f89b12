/*
 * Holds an optional Rewriter and forwards update, header and rewrite calls to it, giving fixed
 * fallbacks while none is set. Every method synchronizes on this handler, so setRewriter waits for
 * in-flight calls to finish, and process hands this handler to the job through job.accept.
 */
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
     * Null until setRewriter is called; each forwarding method checks it and falls back when it is
     * null.
     */
    private Rewriter rewriter = null;

    @Override
    public synchronized String update(final String command) throws Throwable
    {
        if (this.rewriter != null)
        {
            return this.rewriter.update(command);
        }

        // With no rewriter there is nothing to update, so null is returned rather than an
        // exception.
        return null;
    }

    @Override
    public synchronized Rewriter getRewriter()
    {
        return this.rewriter;
    }

    @Override
    public synchronized void process(final Job job) throws Throwable
    {
        // The job decides what to do with this handler, and that work runs while this handler's
        // lock is held.
        job.accept(this);
    }

    @Override
    public synchronized void setRewriter(final Rewriter rewriter)
    {
        this.rewriter = rewriter;
    }

    @Override
    public synchronized ResponseHeader[] getResponseHeaders()
    {
        if (this.rewriter != null)
        {
            return this.rewriter.getHeaders();
        }

        return null;
    }

    @Override
    public synchronized RewriteResult rewrite(final ThreadContext threadContext, final Connection connection,
            final URIParser uri) throws Throwable
    {
        if (this.rewriter != null)
        {
            return this.rewriter.rewrite(threadContext, connection, uri);
        }

        // Without a rewriter, RESOURCE_URL is the fallback result.
        return RewriteResult.RESOURCE_URL;
    }
}

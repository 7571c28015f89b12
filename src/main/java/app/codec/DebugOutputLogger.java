package app.codec;

import app.codec.api.Logger;
import qhs.api.DebugOutputApi;

/**
 * The server's Logger: its sink is the configured DebugOutputer's wrapper, and every level goes to
 * the wrapper's log; request and response heads go to logRequest / logResponse. The context ID of
 * a connection is the ID of the thread that serves it, as the tree's own log calls take it. With no
 * sink set nothing is sent, and a failing DebugOutputer does not end the connection it was called for.
 */
public class DebugOutputLogger implements Logger {

    private volatile DebugOutputApi sink;

    @Override
    public void setLogSink(final DebugOutputApi sink) {
        this.sink = sink;
    }

    @Override
    public DebugOutputApi getSink() {
        return sink;
    }

    @Override
    public void logDebug(final long traceId, final String logMessage) {
        log(traceId, logMessage);
    }

    @Override
    public void logInfo(final long traceId, final String logMessage) {
        log(traceId, logMessage);
    }

    @Override
    public void logWarn(final long traceId, final String logMessage) {
        log(traceId, logMessage);
    }

    @Override
    public void logError(final long traceId, final String logMessage) {
        log(traceId, logMessage);
    }

    @Override
    public void logTrace(final long traceId, final String logMessage) {
        log(traceId, logMessage);
    }

    @Override
    public void logAlert(final long traceId, final String logMessage) {
        log(traceId, logMessage);
    }

    @Override
    public void logNotice(final long traceId, final String logMessage) {
        log(traceId, logMessage);
    }

    private void log(final long traceId, final String logMessage) {
        final DebugOutputApi s = sink;
        if (s != null) {
            try {
                s.log(traceId, logMessage);
            } catch (final Throwable e) {
            }
        }
    }

    /** A request head as text, for the connection served on this thread. */
    public void logRequest(final String head) {
        final DebugOutputApi s = sink;
        if (s != null) {
            try {
                s.logRequest(Thread.currentThread().getId(), head);
            } catch (final Throwable e) {
            }
        }
    }

    /** A response head as text, for the connection served on this thread. */
    public void logResponse(final String head) {
        final DebugOutputApi s = sink;
        if (s != null) {
            try {
                s.logResponse(Thread.currentThread().getId(), head);
            } catch (final Throwable e) {
            }
        }
    }
}

package app.codec;

import app.codec.api.Logger;
import qhs.api.DebugOutputApi;

/**
 * The server's Logger: its sink is the configured DebugOutputer's wrapper. logSendingFrame is
 * where the tree logs a frame it sends (EventLogger, BufferFiller, WebSocketSession), so it goes
 * to the wrapper's logSendingFrame; every other level goes to the wrapper's log. Request and
 * response heads, frames received and dynamic table states have their own methods. The context ID
 * of a connection is the ID of the thread that serves it, as the tree's own log calls take it; a
 * thread serving a stream of an HTTP/2 connection logs under the connection's (setContextId). With
 * no sink set nothing is sent, and a failing DebugOutputer does not end the connection it was
 * called for.
 */
public class DebugOutputLogger implements Logger {

    private volatile DebugOutputApi sink;
    private final ThreadLocal<Long> contextId = new ThreadLocal<>();

    /** One call of the wrapper. */
    private interface Output {
        void send(DebugOutputApi sink, long contextId, String message) throws Throwable;
    }

    @Override
    public void setLogSink(final DebugOutputApi sink) {
        this.sink = sink;
    }

    @Override
    public DebugOutputApi getSink() {
        return sink;
    }

    /** What this thread logs from now on belongs to the connection whose context ID this is. */
    public void setContextId(final long id) {
        contextId.set(id);
    }

    @Override
    public void logDebug(final long traceId, final String logMessage) {
        send(DebugOutputApi::log, traceId, logMessage);
    }

    @Override
    public void logInfo(final long traceId, final String logMessage) {
        send(DebugOutputApi::log, traceId, logMessage);
    }

    @Override
    public void logWarn(final long traceId, final String logMessage) {
        send(DebugOutputApi::log, traceId, logMessage);
    }

    @Override
    public void logError(final long traceId, final String logMessage) {
        send(DebugOutputApi::log, traceId, logMessage);
    }

    @Override
    public void logTrace(final long traceId, final String logMessage) {
        send(DebugOutputApi::log, traceId, logMessage);
    }

    @Override
    public void logSendingFrame(final long traceId, final String logMessage) {
        send(DebugOutputApi::logSendingFrame, traceId, logMessage);
    }

    @Override
    public void logNotice(final long traceId, final String logMessage) {
        send(DebugOutputApi::log, traceId, logMessage);
    }

    private void send(final Output output, final long traceId, final String message) {
        final DebugOutputApi s = sink;
        if (s != null) {
            final Long id = contextId.get();
            try {
                output.send(s, id != null ? id : traceId, message);
            } catch (final Throwable e) {
            }
        }
    }

    /** A request head as text, for the connection served on this thread. */
    public void logRequest(final String head) {
        send(DebugOutputApi::logRequest, Thread.currentThread().getId(), head);
    }

    /** A response head as text, for the connection served on this thread. */
    public void logResponse(final String head) {
        send(DebugOutputApi::logResponse, Thread.currentThread().getId(), head);
    }

    /** A frame read, as the MessageFormatter renders it. */
    public void logReceivedFrame(final String frame) {
        send(DebugOutputApi::logReceivedFrame, Thread.currentThread().getId(), frame);
    }

    /** The request dynamic table after a header block, as MessageFormatter.formatDynamicTable renders it. */
    public void logRequestTable(final String table) {
        send(DebugOutputApi::logRequestDynamicTableState, Thread.currentThread().getId(), table);
    }

    /** The response dynamic table after a header block, as MessageFormatter.formatDynamicTable renders it. */
    public void logResponseTable(final String table) {
        send(DebugOutputApi::logResponseDynamicTableState, Thread.currentThread().getId(), table);
    }
}

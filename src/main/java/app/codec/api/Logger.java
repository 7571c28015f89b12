package app.codec.api;

import qhs.api.DebugOutputApi;

/**
 * Interface for leveled log operations routed through a LogSink.
 */
public interface Logger {

	/**
	 * Logs a debug message.
	 *
	 * @param traceId    Trace identifier for correlation
	 * @param logMessage The log message
	 */
	public void logDebug(long traceId, String logMessage);

	/**
	 * Logs an info message.
	 *
	 * @param traceId    Trace identifier for correlation
	 * @param logMessage The log message
	 */
	public void logInfo(long traceId, String logMessage);

	/**
	 * Logs a warning message.
	 *
	 * @param traceId    Trace identifier for correlation
	 * @param logMessage The log message
	 */
	public void logWarn(long traceId, String logMessage);

	/**
	 * Configures the log sink.
	 *
	 * @param sink Log sink for routing messages
	 */
	public void setLogSink(DebugOutputApi sink);

	/**
	 * Logs an error message.
	 *
	 * @param traceId    Trace identifier for correlation
	 * @param logMessage The log message
	 */
	public void logError(long traceId, String logMessage);

	/**
	 * Logs a trace message.
	 *
	 * @param traceId    Trace identifier for correlation
	 * @param logMessage The log message
	 */
	public void logTrace(long traceId, String logMessage);

	/**
	 * Returns the configured log sink.
	 *
	 * @return The log sink
	 */
	public DebugOutputApi getSink();

	/**
	 * Logs a frame being sent.
	 *
	 * @param traceId    Trace identifier for correlation
	 * @param logMessage The log message
	 */
	public void logSendingFrame(long traceId, String logMessage);

	/**
	 * Logs a notice message.
	 *
	 * @param traceId    Trace identifier for correlation
	 * @param logMessage The log message
	 */
	public void logNotice(long traceId, String logMessage);
}

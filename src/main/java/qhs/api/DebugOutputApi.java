package qhs.api;

import app.codec.api.ClassProvider;

/**
 * A configured DebugOutputer.
 */
public interface DebugOutputApi {

	void startDebug() throws Throwable;

	void finish() throws Throwable;

	void log(long contextId, String message) throws Throwable;

	void logRequest(long contextId, String message) throws Throwable;

	void logResponse(long contextId, String message) throws Throwable;

	void logReceivedFrame(long contextId, String message) throws Throwable;

	void logSendingFrame(long contextId, String message) throws Throwable;

	void logRequestDynamicTableState(long contextId, String message) throws Throwable;

	void logResponseDynamicTableState(long contextId, String message) throws Throwable;

	ClassProvider getProvider();

}

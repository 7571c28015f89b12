package qhs.api;

import app.codec.api.ClassProvider;

/**
 * A configured DebugOutputer.
 */
public interface DebugOutputApi {

	void startDebug() throws Throwable;

	void finish() throws Throwable;

	void log(long h0, String h1) throws Throwable;

	void logRequest(long h0, String h1) throws Throwable;

	void logResponse(long h0, String h1) throws Throwable;

	void logReceivedFrame(long h0, String h1) throws Throwable;

	void logSendingFrame(long h0, String h1) throws Throwable;

	void logRequestDynamicTableState(long h0, String h1) throws Throwable;

	void logResponseDynamicTableState(long h0, String h1) throws Throwable;

	ClassProvider getProvider();

}

/*
 * Declares log callbacks for headers, continuation and data events, each given an id, end flags
 * and a size, plus name and description entries.
 */
package app.codec.api;

public interface BodyStream {

	void logHeaders(int id, boolean endHeaders, boolean endStream, int size);

	void logContinuation(int id, boolean endHeaders, boolean endStream, int size);

	void logData(int id, boolean endStream, int size);

	void addEntry(String name, String description);
}

/*
 * Declares building a Route from a HeaderWriter, header entries and a qhs HeaderContext.
 */
package app.codec.api;

import qhs.codec.HeaderContext;

public interface HeaderFactory {

	public Route createHeaders(HeaderWriter headerWriter, HeaderEntry[] headerEntries, HeaderContext headerContext);
}

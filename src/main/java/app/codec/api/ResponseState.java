/*
 * Declares read access to a response's headers, body characters and ChannelBuffer parts, along
 * with presence and state flags. Three methods take a caller-supplied array of headers, parts or
 * chars and return an int.
 */
package app.codec.api;

import qhs.interfaces.ResponseHeader;

public interface ResponseState {

	int getPartCount();

	boolean hasBody();

	/**
	 * The number of headers held, 0 when there are none.
	 */
	int getHeaderCount();

	int writeParts(ChannelBuffer[] buffers);

	ChannelBuffer[] getParts();

	int readChars(char[] buf, int offset);

	char[] getBody();

	int writeHeaders(ResponseHeader[] headers);

	boolean isReset();

	boolean isEnabled();

	boolean hasParts();

	ResponseHeader[] getHeaders();

	boolean isComplete();

	boolean hasHeaders();

}

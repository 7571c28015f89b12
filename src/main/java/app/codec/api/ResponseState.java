package app.codec.api;

import qhs.interfaces.ResponseHeader;

public interface ResponseState {

	int getStatus();

	boolean hasBody();

	/**
	 * An int content length can only report bodies up to Integer.MAX_VALUE bytes.
	 */
	int getContentLength();

	int writeParts(ChannelBuffer[] buffers);

	ChannelBuffer[] getParts();

	int readChars(char[] buf, int len);

	char[] getBody();

	int writeHeaders(ResponseHeader[] headers);

	boolean isHeaderSent();

	boolean isBodySent();

	boolean isChunkedEncoding();

	ResponseHeader[] getHeaders();

	boolean isClosed();

	boolean hasHeaders();

}

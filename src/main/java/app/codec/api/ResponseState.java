package app.codec.api;

import qhs.interfaces.ResponseHeader;

public interface ResponseState {

	int getStatus();

	boolean isStarted();

	/**
	 * An int content length can only report bodies up to Integer.MAX_VALUE bytes.
	 */
	int getContentLength();

	int writeParts(ChannelBuffer[] buffers);

	ChannelBuffer[] getParts();

	int readChars(char[] buf, int len);

	char[] getChars();

	int writeHeaders(ResponseHeader[] headers);

	boolean isHeaderSent();

	boolean isBodySent();

	boolean isChunkedEncoding();

	ResponseHeader[] getResponseHeaders();

	boolean isClosed();

	boolean isFlushed();

}

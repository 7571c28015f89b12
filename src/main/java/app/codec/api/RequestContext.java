/*
 * Declares indexed and named header access for a request, along with keep-alive, chunked and
 * secure flags and its path.
 */
package app.codec.api;

import qhs.interfaces.RequestHeader;

public interface RequestContext {

	RequestHeader getRequestHeader();
	
	RequestHeader getHeader(int index);
	
	RequestHeader getResponseHeader();
	
	RequestHeader getHeaders();

	int getHeaderCount();

	boolean isKeepAlive();

	RequestHeader getTrailerHeader();

	RequestHeader getCookieHeader();

	RequestHeader getHostHeader();

	boolean isChunked();
	
	boolean isSecure();

	String getPath();

}

/*
 * Wraps another HTTPResponse and hands each call, with the same arguments, to it, returning its
 * results unchanged, so status code, headers and payload sends all act on the wrapped response.
 * The class is not final, so a subclass can override one method and keep the others.
 */
package app.codec;

import qhs.interfaces.HTTPResponse;
import qhs.interfaces.ResponseHeader;

public class DelegatingHttpResponse implements HTTPResponse {

	/**
	 * Set once by the constructor and never checked, so a null delegate throws
	 * NullPointerException on the first call.
	 */
	private final HTTPResponse delegate;

	@Override
	public void tryToSendPartOfPayloadBody(byte[] payloadBodyBuffer, int start, int length) throws Exception {

		delegate.tryToSendPartOfPayloadBody(payloadBodyBuffer, start, length);
	}

	@Override
	public void addHeader(ResponseHeader header) throws Exception {

		delegate.addHeader(header);
	}

	@Override
	public ResponseHeader getHeader(int index) {

		return delegate.getHeader(index);
	}

	@Override
	public int getStatusCode() {

		return delegate.getStatusCode();
	}

	public DelegatingHttpResponse(HTTPResponse delegate) {

		this.delegate = delegate;
	}

	@Override
	public void clearHeaders() {

		delegate.clearHeaders();
	}

	@Override
	public void setStatusCode(int statusCode) throws Exception {

		delegate.setStatusCode(statusCode);
	}

	@Override
	public void tryToSendPartOfPayloadBody(byte[] buffer) throws Exception {
		delegate.tryToSendPartOfPayloadBody(buffer);
	}

	@Override
	public int getHeaderCount() {
		return delegate.getHeaderCount();
	}

	@Override
	public void deleteHeader(int index) {
		delegate.deleteHeader(index);
	}
}

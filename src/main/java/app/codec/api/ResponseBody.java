/*
 * Extends HTTPResponse with body output: writing ByteBuffers, a replaceable BodyStream, chunked
 * and finished flags, finishing the body, and a transfer taking an element, codec factory and
 * request limit.
 */
package app.codec.api;

import java.nio.ByteBuffer;

import qhs.interfaces.HTTPResponse;

public interface ResponseBody extends HTTPResponse {

	public void writeBody(ByteBuffer body) throws Exception;

	public BodyStream getBodyStream();

	public void finishBody() throws Exception;

	public void setBodyStream(BodyStream stream);

	public void setChunked(boolean chunked) throws Exception;

	public boolean isChunked();

	public void setFinished(boolean finished);

	public boolean isFinished();

	public void transfer(Element2 element, CodecFactory factory, RequestLimit limit, int x1, int y1);
}

/*
 * Declares write access to a response: its status code, and an indexed header list that can be
 * added to, deleted from or cleared. Body bytes are sent either from a whole array or from a start
 * and length slice.
 */
package qhs.interfaces;

public interface HTTPResponse {

	public abstract void tryToSendPartOfPayloadBody(byte payloadBody[]) throws Exception;

	public abstract int getHeaderCount();

	public abstract void tryToSendPartOfPayloadBody(byte payloadBody[], int start, int len) throws Exception;

	public abstract void clearHeaders();

	public abstract int getStatusCode();

	public abstract ResponseHeader getHeader(int index);

	public abstract void addHeader(ResponseHeader header) throws Exception;

	public abstract void setStatusCode(int code) throws Exception;

	public abstract void deleteHeader(int index);

}

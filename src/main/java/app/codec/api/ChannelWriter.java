/*
 * Declares a writer to a SocketChannel up to a limit, with settable buffer size and limit, that
 * takes Element2 requests.
 */
package app.codec.api;

import java.nio.channels.SocketChannel;

public interface ChannelWriter {

	void writeTo(SocketChannel channel, int limit);

	void setBufferSize(int size);

	void setLimit(int limit);

	boolean handleRequest(Element2 element);
}

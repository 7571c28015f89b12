/*
 * Declares a selector wrapper: select with a timeout and selectNow return ints, selectedKeys gives
 * the SelectionKey set, register attaches an object to a SocketChannel, and closeChannel and close
 * release a channel or the whole selector.
 */
package app.codec.api;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Set;

public interface NioSelectorApi {

	int select(long timeout) throws IOException;

	void close() throws IOException;

	void register(SocketChannel ch, Object attachment) throws Exception;

	boolean isOpen();

	Set<SelectionKey> selectedKeys();

	int selectNow() throws IOException;

	void closeChannel(SocketChannel ch) throws IOException;
}

package app.codec.api;

import java.nio.channels.SocketChannel;

/**
 * Declares accepting a socket channel with an untyped context object to yield an Element2, plus a
 * reader accessor.
 */
public interface ChannelHandler {

	StatusLine getReader();

	Element2 accept(SocketChannel channel, Object context);

}

package qhs.api;

import java.nio.channels.SocketChannel;

import app.codec.api.Element2;
import app.codec.api.NioSelectorApi;

public interface ChannelSessionApi {

	SocketChannel getChannel();

	void close();

	void setHandler(NioSelectorApi handler);

	boolean register(NioSelectorApi selector);

	NioSelectorApi getHandler();

	boolean isClosed();

	boolean isCancelled();

	void cancel();

	void attachElement(Element2 element);

	Element2 getElement();
}

package qhs.interfaces;

import java.nio.channels.SocketChannel;

public interface ReadableDataDetecter {
	/**
	 * Tells whether data can be read from the channel, waiting at most timeout milliseconds.
	 */
	public abstract boolean detect(SocketChannel channel, long timeout);
}

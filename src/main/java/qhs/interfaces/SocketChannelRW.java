/*
 * Declares a read step and a write step over a SocketChannel through a ByteBuffer. Each is given
 * the connection and a ReadableDataDetecter, returns an int and may throw any Throwable.
 */
package qhs.interfaces;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public interface SocketChannelRW {

	public abstract int write(Connection connection, ReadableDataDetecter detecter, java.nio.ByteBuffer buf, java.nio.channels.SocketChannel channel)
			throws Throwable;

	public abstract int read(Connection curConnection, ReadableDataDetecter detecter, java.nio.ByteBuffer buf, java.nio.channels.SocketChannel channel)
			throws Throwable;

}

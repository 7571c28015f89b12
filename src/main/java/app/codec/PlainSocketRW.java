/*
 * Hands each call straight to the SocketChannel and returns its count; the connection and detecter
 * arguments go unused.
 */
package app.codec;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import qhs.interfaces.Connection;
import qhs.interfaces.ReadableDataDetecter;
import qhs.interfaces.SocketChannelRW;

/**
 * Reads and writes the socket as it is.
 */
public class PlainSocketRW implements SocketChannelRW {

    @Override
    public int write(final Connection connection, final ReadableDataDetecter detecter, final ByteBuffer buf,
            final SocketChannel channel) throws Throwable {
        // On a non-blocking channel this may write fewer than buf.remaining() bytes.
        return channel.write(buf);
    }

    @Override
    public int read(final Connection connection, final ReadableDataDetecter detecter, final ByteBuffer buf,
            final SocketChannel channel) throws Throwable {
        // A negative count means end of stream, which fill in Http2FrameReader takes as the end of
        // input.
        return channel.read(buf);
    }
}

package app.codec;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

import app.codec.api.ConnectionState2;
import app.codec.api.ElementContainer;
import app.codec.api.SessionInfo;
import app.codec.api.SslWrapper;
import qhs.interfaces.Connection;
import qhs.interfaces.ReadableDataDetecter;
import qhs.interfaces.SocketChannelRW;

/**
 * The TLS state of one accepted socket: an SSLEngine in server mode behind SslEngineWrapper, the
 * records read and not yet decrypted, and the data decrypted and not yet read. Reading (and with
 * it the handshake) runs on the connection's thread; writes and close_notify share one lock.
 */
public class TlsChannel implements ConnectionState2, SocketChannelRW, ReadableDataDetecter {

    /** The application protocols ALPN offers, the preferred first. */
    static final String[] PROTOCOLS = { "h2", "http/1.1" };

    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final SessionInfo session;
    private final SocketChannel channel;
    private final SslWrapper engine;
    private final ReadableDataDetecter socketDetecter = new SelectorDataDetecter();
    private final ReentrantLock writeLock = new ReentrantLock();
    /** Records read from the socket, open for writing. */
    private final ByteBuffer netIn;
    /** Decrypted data, open for reading. */
    private final ByteBuffer appIn;
    private final ByteBuffer netOut;

    public TlsChannel(final SessionInfo session, final SocketChannel channel) {
        this.session = session;
        this.channel = channel;
        final SSLEngine sslEngine = session.getSslContext().createSSLEngine();
        sslEngine.setUseClientMode(false);
        final SSLParameters parameters = sslEngine.getSSLParameters();
        parameters.setApplicationProtocols(PROTOCOLS);
        sslEngine.setSSLParameters(parameters);
        engine = new SslEngineWrapper(sslEngine);
        netIn = ByteBuffer.allocate(engine.getPacketBufferSize());
        netOut = ByteBuffer.allocate(engine.getPacketBufferSize());
        appIn = ByteBuffer.allocate(engine.getApplicationBufferSize()).flip();
    }

    /** Decrypted data first; else records (the handshake's too) until data comes; -1 at the end. */
    @Override
    public int read(final Connection connection, final ReadableDataDetecter detecter, final ByteBuffer buf,
            final SocketChannel channel) throws Throwable {
        while (!appIn.hasRemaining()) {
            final HandshakeStatus status = engine.getHandshakeStatus();
            if (status == HandshakeStatus.NEED_TASK) {
                engine.getDelegatedTask().run();
            } else if (status == HandshakeStatus.NEED_WRAP) {
                send(EMPTY);
            } else {
                appIn.clear();
                final SSLEngineResult result = engine.unwrap(netIn.flip(), appIn);
                netIn.compact();
                appIn.flip();
                if (result.getStatus() == Status.CLOSED
                        || result.getStatus() == Status.BUFFER_UNDERFLOW && channel.read(netIn) < 0) {
                    return -1;
                }
            }
        }
        final int n = Math.min(buf.remaining(), appIn.remaining());
        buf.put(appIn.slice(appIn.position(), n));
        appIn.position(appIn.position() + n);
        return n;
    }

    @Override
    public int write(final Connection connection, final ReadableDataDetecter detecter, final ByteBuffer buf,
            final SocketChannel channel) throws Throwable {
        final int start = buf.position();
        send(buf);
        return buf.position() - start;
    }

    /** Wraps all of src and writes the records. */
    private void send(final ByteBuffer src) throws Throwable {
        writeLock.lock();
        try {
            do {
                netOut.clear();
                final SSLEngineResult result = engine.wrap(src, netOut);
                if (result.getStatus() != Status.OK) {
                    throw new SSLException("TLS " + result.getStatus());
                }
                for (netOut.flip(); netOut.hasRemaining();) {
                    channel.write(netOut);
                }
            } while (src.hasRemaining());
        } finally {
            writeLock.unlock();
        }
    }

    /** Data waits when some is decrypted or records are read; else the socket is waited on. */
    @Override
    public boolean detect(final SocketChannel channel, final long timeout) {
        return appIn.hasRemaining() || netIn.position() > 0 || socketDetecter.detect(channel, timeout);
    }

    @Override
    public SslWrapper getEngine() {
        return engine;
    }

    @Override
    public void open() throws Throwable {
        engine.beginHandshake();
    }

    @Override
    public void reset() {
        netIn.clear();
        appIn.clear().flip();
    }

    /** Sends close_notify, unless the connection is writing right now (then closing the socket ends it). */
    @Override
    public void close() {
        if (writeLock.tryLock()) {
            try {
                engine.closeOutbound();
                netOut.clear();
                engine.wrap(EMPTY, netOut);
                for (netOut.flip(); netOut.hasRemaining();) {
                    channel.write(netOut);
                }
            } catch (final Throwable e) {
                // the peer is gone
            } finally {
                writeLock.unlock();
            }
        }
    }

    /** An HTTP/1.1 connection has no elements. */
    @Override
    public ElementContainer getStream() {
        return null;
    }

    @Override
    public boolean isOpen() {
        return !engine.isClosedOutbound();
    }

    @Override
    public SessionInfo getSession() {
        return session;
    }
}

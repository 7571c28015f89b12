/*
 * Adapts one SSLEngine to the SslWrapper interface by forwarding each call to that engine. Buffer
 * sizes are read from engine.getSession() on every call rather than stored, so they follow the
 * session as the handshake changes it. wrapData and unwrapData add a convenience path: each
 * allocates a destination sized from the current session, runs a single wrap or unwrap into it,
 * and returns it flipped so the caller reads from position 0.
 */
package app.codec;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLSession;

import app.codec.api.SslWrapper;

/**
 * The SslWrapper of one SSLEngine.
 */
public class SslEngineWrapper implements SslWrapper {

    /**
     * The one engine every method forwards to; it is never replaced, so all handshake and session
     * state lives inside it.
     */
    private final SSLEngine engine;

    public SslEngineWrapper(final SSLEngine engine) {
        this.engine = engine;
    }

    @Override
    public HandshakeStatus getHandshakeStatus() {
        return engine.getHandshakeStatus();
    }

    @Override
    public SSLEngine getSslEngine() {
        return engine;
    }

    @Override
    public void beginHandshake() throws Throwable {
        engine.beginHandshake();
    }

    @Override
    public Runnable getDelegatedTask() {
        return engine.getDelegatedTask();
    }

    @Override
    public void closeInbound() throws Throwable {
        engine.closeInbound();
    }

    /** The records of src, in a new buffer ready to be read. */
    @Override
    public ByteBuffer wrapData(final ByteBuffer src) throws Throwable {
        // Sized from the session's packet buffer size, the largest record the engine produces;
        // only one wrap runs, so at most one record is made and any src bytes beyond it stay
        // unconsumed.
        final ByteBuffer dst = ByteBuffer.allocate(getPacketBufferSize());
        // The SSLEngineResult is dropped, so status and bytes consumed show only through src's
        // position and the returned buffer's length.
        wrap(src, dst);
        // flip sets the limit to the bytes written and the position to 0; e.g. 300 bytes written
        // gives position 0, limit 300.
        return dst.flip();
    }

    /** The data of the records in input, in a new buffer ready to be read. */
    @Override
    public ByteBuffer unwrapData(final ByteBuffer input) throws Throwable {
        // Sized for the plaintext of one record; a single unwrap consumes at most one record, and
        // the rest stays in input.
        final ByteBuffer dst = ByteBuffer.allocate(getApplicationBufferSize());
        unwrap(input, dst);
        return dst.flip();
    }

    @Override
    public boolean isHandshaking() {
        final HandshakeStatus status = engine.getHandshakeStatus();
        // Any NEED_* status counts as handshaking; NOT_HANDSHAKING and FINISHED both count as
        // done.
        return status != HandshakeStatus.NOT_HANDSHAKING && status != HandshakeStatus.FINISHED;
    }

    @Override
    public SSLSession getSslSession() {
        return engine.getSession();
    }

    @Override
    public int getPacketBufferSize() {
        return engine.getSession().getPacketBufferSize();
    }

    @Override
    public boolean isClosedOutbound() {
        // True once the engine will produce no more outbound data, as after closeOutbound and the
        // close_notify wrap.
        return engine.isOutboundDone();
    }

    @Override
    public SSLEngineResult wrap(final ByteBuffer src, final ByteBuffer dst) throws Throwable {
        // Returns the engine's result untouched, so callers see status and byte counts, unlike
        // wrapData.
        return engine.wrap(src, dst);
    }

    @Override
    public SSLEngineResult unwrap(final ByteBuffer input, final ByteBuffer output) throws Throwable {
        return engine.unwrap(input, output);
    }

    @Override
    public void closeOutbound() throws Throwable {
        engine.closeOutbound();
    }

    @Override
    public int getApplicationBufferSize() {
        return engine.getSession().getApplicationBufferSize();
    }
}

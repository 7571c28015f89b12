/*
 * Declares access to an SSLEngine and its session: handshake control and delegated tasks, wrap and
 * unwrap of ByteBuffers, closing each direction, and buffer size queries.
 */
package app.codec.api;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLSession;

public interface SslWrapper {

	SSLEngineResult.HandshakeStatus getHandshakeStatus();

	SSLEngine getSslEngine();

	void beginHandshake() throws Throwable;

	Runnable getDelegatedTask();

	void closeInbound() throws Throwable;

	/**
	 * Unlike wrap, this takes only the source buffer and returns a ByteBuffer instead of an
	 * SSLEngineResult.
	 */
	ByteBuffer wrapData(ByteBuffer src) throws Throwable;

	ByteBuffer unwrapData(ByteBuffer input) throws Throwable;

	boolean isHandshaking();

	SSLSession getSslSession();

	int getPacketBufferSize();

	boolean isClosedOutbound();

	SSLEngineResult wrap(ByteBuffer src, ByteBuffer dst) throws Throwable;

	SSLEngineResult unwrap(ByteBuffer input, ByteBuffer output) throws Throwable;

	void closeOutbound() throws Throwable;

	int getApplicationBufferSize();

}

/*
 * Builds an HTTP/1.x response and writes it through the connection. Status and headers may change
 * only until the head is sent. The first body write that cannot be buffered, or finishBody, sends
 * the head. At that point the response becomes chunked or gets a content-length, and any buffered
 * bytes follow. After finishBody, further body writes throw.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.codec.api.BodyStream;
import app.codec.api.CodecFactory;
import app.codec.api.Element2;
import app.codec.api.RequestLimit;
import app.codec.api.ResponseBody;
import qhs.interfaces.ResponseHeader;

/**
 * One HTTP/1.1 response. The body is buffered up to BUFFER_SIZE bytes and then sent with a
 * Content-Length; a longer body, or one after setChunked(true), goes out in chunks as it is
 * written (to an HTTP/1.0 client, buffered whole). A HEAD response sends the head alone.
 */
public class Http1Response implements ResponseBody {

    public static final int BUFFER_SIZE = 16384;

    private final Http1Connection connection;
    final DebugOutputLogger logger;
    private final boolean http11;
    final boolean head;
    private final List<ResponseHeader> headers = new ArrayList<>();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int statusCode = 200;
    /**
     * -1 means the length is unknown. A value of zero or more turns off buffering, so the head
     * goes out on the first write.
     */
    long contentLength = -1;
    private boolean chunked;
    private boolean headSent;
    private boolean finished;
    private boolean close;
    private BodyStream bodyStream;

    public Http1Response(final Http1Connection connection, final boolean http11, final boolean head,
            final DebugOutputLogger logger) {
        this.connection = connection;
        this.logger = logger;
        this.http11 = http11;
        this.head = head;
    }

    /** Sends "Connection: close" and tells the connection to close after this response. */
    void setClose() {
        close = true;
    }

    boolean isClose() {
        return close;
    }

    /** A body of known length, sent as it is written (files). */
    void setContentLength(final long length) {
        contentLength = length;
    }

    boolean isHeadSent() {
        return headSent;
    }

    @Override
    public void tryToSendPartOfPayloadBody(final byte[] payloadBody) throws Exception {
        tryToSendPartOfPayloadBody(payloadBody, 0, payloadBody.length);
    }

    @Override
    public void tryToSendPartOfPayloadBody(final byte[] payloadBody, final int start, final int len) throws Exception {
        if (finished) {
            throw new IllegalStateException("the response is finished");
        }
        // Buffering happens only while no head is sent, no length is set, and chunking is off or
        // the client speaks HTTP/1.0. For HTTP/1.1 the total must also stay within BUFFER_SIZE.
        // Example: 16000 bytes buffered plus a 500-byte write is 16500 > 16384, so an HTTP/1.1
        // response is sent chunked. An HTTP/1.0 response keeps buffering.
        if (!headSent && contentLength < 0 && (!chunked || !http11)
                && (buffer.size() + len <= BUFFER_SIZE || !http11)) {
            buffer.write(payloadBody, start, len);
            return;
        }
        if (!headSent) {
            // Chunking applies only when no length is known. For HTTP/1.0 this branch is reached
            // only with a length set, so it never chunks.
            chunked = contentLength < 0;
            headSent = true;
            sendHead();
            // Sent before the new part so the body keeps its order. The reset comes after sendHead
            // because the head's content-length reads buffer.size().
            final byte[] buffered = buffer.toByteArray();
            buffer.reset();
            sendPart(buffered, 0, buffered.length);
        }
        sendPart(payloadBody, start, len);
    }

    void sendPart(final byte[] b, final int start, final int len) throws IOException {
        // A HEAD response writes no body. Empty parts are skipped, since a zero-size chunk would
        // end a chunked body.
        if (len == 0 || head) {
            return;
        }
        if (chunked) {
            // The chunk size goes in hex: 300 bytes gives "12c\r\n". A length of -1 writes the
            // whole array.
            write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.ISO_8859_1), 0, -1);
            write(b, start, len);
            write(new byte[] { '\r', '\n' }, 0, 2);
        } else {
            write(b, start, len);
        }
    }

    void write(final byte[] b, final int start, final int len) throws IOException {
        final ByteBuffer bb = ByteBuffer.wrap(b, start, len < 0 ? b.length : len);
        // connection.write may take only part of the buffer, so it repeats until nothing remains.
        while (bb.hasRemaining()) {
            connection.write(bb);
        }
    }

    void sendHead() throws IOException {
        // The reason phrase is left empty, as in "HTTP/1.1 404 \r\n".
        final StringBuilder sb = new StringBuilder(http11 ? "HTTP/1.1 " : "HTTP/1.0 ").append(statusCode).append(" \r\n");
        final DateHeaderValue date = new DateHeaderValue();
        date.setTimeInMillis(System.currentTimeMillis());
        appendHeader(sb, date);
        for (final ResponseHeader header : headers) {
            appendHeader(sb, header);
        }
        if (chunked) {
            sb.append("transfer-encoding: chunked\r\n");
        } else if (statusCode >= 200 && statusCode != 204 && statusCode != 304) {
            // Without a set length, the buffered size is used; the buffer must still hold the body
            // here.
            sb.append("content-length: ").append(contentLength >= 0 ? contentLength : buffer.size()).append("\r\n");
        }
        // Close takes precedence. HTTP/1.0 otherwise closes by default, so keep-alive is stated
        // explicitly.
        if (close) {
            sb.append("connection: close\r\n");
        } else if (!http11) {
            sb.append("connection: keep-alive\r\n");
        }
        final String text = sb.append("\r\n").toString();
        logger.logResponse(text);
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        write(bytes, 0, bytes.length);
    }

    /** Header objects built for HPACK may leave getName unsupported: their static name stands for it. */
    private static void appendHeader(final StringBuilder sb, final ResponseHeader header) {
        // The static name is preferred, so getName is called only when no static name exists.
        final String name = header.getStaticName() != null ? header.getStaticName().getName() : header.getName();
        sb.append(name).append(": ").append(header.getValue()).append("\r\n");
    }

    @Override
    public int getHeaderCount() {
        return headers.size();
    }

    @Override
    public void clearHeaders() {
        headers.clear();
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public ResponseHeader getHeader(final int index) {
        return headers.get(index);
    }

    @Override
    public void addHeader(final ResponseHeader header) throws Exception {
        if (headSent) {
            throw new IllegalStateException("the head is sent");
        }
        headers.add(header);
    }

    @Override
    public void setStatusCode(final int code) throws Exception {
        // Only three-digit codes 100–999 are accepted. The message notes whether the head was
        // already sent.
        if (headSent || code < 100 || code > 999) {
            throw new IllegalStateException("status " + code + (headSent ? ": the head is sent" : ""));
        }
        statusCode = code;
    }

    @Override
    public void deleteHeader(final int index) {
        headers.remove(index);
    }

    @Override
    public void writeBody(final ByteBuffer body) throws Exception {
        // Copies the bytes left in the buffer and moves its position to the limit.
        final byte[] b = new byte[body.remaining()];
        body.get(b);
        tryToSendPartOfPayloadBody(b);
    }

    @Override
    public BodyStream getBodyStream() {
        return bodyStream;
    }

    @Override
    public void setBodyStream(final BodyStream stream) {
        bodyStream = stream;
    }

    /** Sends what is not sent yet: the head and the buffered body, or the last chunk. */
    @Override
    public void finishBody() throws Exception {
        // Repeated calls do nothing.
        if (finished) {
            return;
        }
        if (!headSent) {
            // Everything written so far is still buffered, so the body is sent whole with a
            // content-length, even after setChunked(true). Example: 20 buffered bytes go out after
            // "content-length: 20".
            chunked = false;
            headSent = true;
            sendHead();
            final byte[] buffered = buffer.toByteArray();
            buffer.reset();
            sendPart(buffered, 0, buffered.length);
        } else if (chunked && !head) {
            // The zero-size last chunk ends a chunked body. HEAD is skipped because no chunks were
            // written for it.
            write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0, -1);
        }
        finished = true;
    }

    @Override
    public void setChunked(final boolean chunked) throws Exception {
        if (headSent) {
            throw new IllegalStateException("the head is sent");
        }
        this.chunked = chunked;
    }

    @Override
    public boolean isChunked() {
        return chunked;
    }

    @Override
    public void setFinished(final boolean finished) {
        this.finished = finished;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    /** Hands a response on to an HTTP/2 stream: an HTTP/1.1 response has none. */
    @Override
    public void transfer(final Element2 element, final CodecFactory factory, final RequestLimit limit, final int x1,
            final int y1) {
        // Always throws, whatever the arguments.
        throw new UnsupportedOperationException("HTTP/1.1");
    }
}

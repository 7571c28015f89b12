package app.codec;

import java.io.IOException;
import java.util.Locale;

import qhs.interfaces.ResponseHeader;
import qhs.sys.StaticName;

/**
 * The response of one HTTP/2 stream: the head goes out as HEADERS (":status", no
 * connection-specific headers), the body as DATA frames, and the stream ends with an empty DATA
 * frame with END_STREAM; a HEAD response ends with its HEADERS.
 */
public class Http2Response extends Http1Response {

    private final Http2Connection connection;
    private final Http2Connection.Stream stream;

    public Http2Response(final Http2Connection connection, final Http2Connection.Stream stream, final boolean head,
            final DebugOutputLogger logger) {
        super(null, true, head, logger);
        this.connection = connection;
        this.stream = stream;
    }

    @Override
    void sendHead() throws IOException {
        final StringBuilder text = new StringBuilder(":status: ").append(getStatusCode()).append("\r\n");
        final DateHeaderValue date = new DateHeaderValue();
        date.setTimeInMillis(System.currentTimeMillis());
        final Http2Connection.HeaderBlock block = new Http2Connection.HeaderBlock();
        block.add(StaticName.status, Integer.toString(getStatusCode()));
        add(block, text, date);
        for (int i = 0; i < getHeaderCount(); i++) {
            add(block, text, getHeader(i));
        }
        if (contentLength >= 0) {
            block.add(StaticName.content_length, Long.toString(contentLength));
            text.append("content-length: ").append(contentLength).append("\r\n");
        }
        if (logger.getSink() != null) {
            logger.logResponse(text.toString());
        }
        connection.sendHeaders(stream, block, head);
    }

    /** Adds a header, unless HTTP/2 forbids it (RFC 9113 section 8.2.2). */
    private static void add(final Http2Connection.HeaderBlock block, final StringBuilder text,
            final ResponseHeader header) {
        final StaticName name = header.getStaticName();
        final String lower = (name != null ? name.getName() : header.getName()).toLowerCase(Locale.ROOT);
        if (Http2Connection.CONNECTION_SPECIFIC.contains(lower)) {
            return;
        }
        text.append(lower).append(": ").append(header.getValue()).append("\r\n");
        if (name != null) {
            block.add(name, header.getValue());
        } else {
            block.add(lower, header.getValue());
        }
    }

    @Override
    void sendPart(final byte[] b, final int start, final int len) throws IOException {
        if (len > 0 && !head) {
            connection.sendData(stream, b, start, len, false);
        }
    }

    /** HTTP/2 has no chunks: finishBody's last chunk is not sent, the stream ends with END_STREAM. */
    @Override
    void write(final byte[] b, final int start, final int len) {
    }

    @Override
    public void finishBody() throws Exception {
        if (isFinished()) {
            return;
        }
        super.finishBody();
        if (!head) {
            connection.sendData(stream, NO_BYTES, 0, 0, true);
        }
    }

    private static final byte[] NO_BYTES = new byte[0];
}

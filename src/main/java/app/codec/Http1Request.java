/*
 * Holds one fully read request and answers the HTTPRequest calls from it. Header lookups scan the
 * header list in order, comparing names case-insensitively after decoding both names and values as
 * ISO-8859-1. The body is stored whole, so it can be handed out by copy or fed to a form parser in
 * a single call. Both parsePayloadBody variants first check the Content-Type header and throw if
 * it does not match the form type they parse.
 */
package app.codec;

import java.nio.charset.StandardCharsets;
import java.util.List;

import qhs.interfaces.HTTPRequest;
import qhs.interfaces.MFormDataListener;
import qhs.interfaces.RequestHeader;
import qhs.interfaces.RequestURI;
import qhs.interfaces.UFormDataListener;

/**
 * One HTTP/1.1 request: method, URI, headers and the whole payload body.
 */
public class Http1Request implements HTTPRequest {

    final String method;
    final RequestUriParser uri;
    private final RequestURI requestUri;
    private final List<RequestHeader> headers;
    private final byte[] body;

    public Http1Request(final String method, final RequestUriParser uri, final List<RequestHeader> headers,
            final byte[] body) {
        this.method = method;
        this.uri = uri;
        // Built once, so every getRequestURI call returns this same wrapper, which reaches the URI
        // through the parser passed in.
        this.requestUri = new ForwardingRequestURI(new DelegatingURIParser(uri));
        this.headers = headers;
        this.body = body;
    }

    /** The value of the first header of that name (case-insensitive), or null. */
    public String getHeaderValue(final String name) {
        return headerValue(headers, name);
    }

    /**
     * Static so a header list can be searched before any request exists. The first match wins, so
     * "Content-Type: a" then "content-type: b" gives "a". ISO-8859-1 maps each byte to one char,
     * so decoding never fails.
     */
    static String headerValue(final List<RequestHeader> headers, final String name) {
        for (final RequestHeader header : headers) {
            if (new String(header.getName(), StandardCharsets.ISO_8859_1).equalsIgnoreCase(name)) {
                return new String(header.getValue(), StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    @Override
    public boolean isGET() {
        return "GET".equals(method);
    }

    @Override
    public boolean isPOST() {
        return "POST".equals(method);
    }

    @Override
    public RequestURI getRequestURI() {
        return requestUri;
    }

    @Override
    public byte[] getPayloadBody() {
        // A fresh copy each call, so a caller cannot change the stored body.
        return body.clone();
    }

    @Override
    public int getHeaderCount() {
        return headers.size();
    }

    @Override
    public RequestHeader getHeader(final int index) {
        return headers.get(index);
    }

    /** Copies the body into buf; returns its length, or -1 when buf is too short. */
    @Override
    public int getPayloadBody(final byte[] buf) {
        // A buffer of exactly the body's length is enough. With a 10-byte buffer and a 12-byte
        // body, this returns -1 and nothing is copied.
        if (buf.length < body.length) {
            return -1;
        }
        System.arraycopy(body, 0, buf, 0, body.length);
        return body.length;
    }

    @Override
    public int getPayloadBodyLength() {
        return body.length;
    }

    /** An application/x-www-form-urlencoded body; bBuf is not needed, the body is whole. */
    @Override
    public void parsePayloadBody(final UFormDataListener listener, final byte[] bBuf, final char[] bufForDecoding)
            throws Exception {
        // Called only for its check; it throws before any parsing when the header is absent or is
        // not urlencoded.
        contentType(false);
        final FormUrlEncodedParser parser = new FormUrlEncodedParser();
        final int status = parser.decodeChunk(body, 0, body.length, listener, bufForDecoding);
        // Only negative statuses other than -20 fail. The parser's text for that status becomes
        // the exception message.
        if (status < 0 && status != -20) {
            throw new IllegalArgumentException(parser.getStatusText(status));
        }
    }

    /** A multipart/form-data body; buf is the parser's header buffer (76 bytes or more). */
    @Override
    public void parsePayloadBody(final MFormDataListener listener, final byte[] buf) throws Exception {
        final byte[] boundary = new byte[MultipartHeaderParser.MAX_BOUNDARY_SIZE];
        // getBoundary fills the array with the boundary from Content-Type and returns how many
        // bytes it used.
        final int length = contentType(true).getBoundary(boundary);
        final MultipartHeaderParser parser = new MultipartHeaderParser();
        if (parser.parseBufferedChunk(body, 0, body.length, boundary, length, listener, buf) < 0) {
            throw new IllegalArgumentException(parser.getErrorMessage());
        }
    }

    /** The parsed Content-Type, which must be multipart/form-data or urlencoded as asked. */
    private ContentTypeParser contentType(final boolean multipart) {
        final String value = getHeaderValue("content-type");
        final ContentTypeParser parser = new ContentTypeParser();
        // The empty array only avoids a null dereference; a null value still throws on the next
        // line.
        final byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.ISO_8859_1);
        // scan must return 0 for the header to count as parsed.
        if (value == null || parser.scan(bytes, 0, bytes.length) != 0
                || (multipart ? !parser.isMultipart() : !parser.isUrlEncoded())) {
            throw new IllegalStateException("Content-Type is not "
                    + (multipart ? "multipart/form-data" : "application/x-www-form-urlencoded") + ": " + value);
        }
        return parser;
    }
}

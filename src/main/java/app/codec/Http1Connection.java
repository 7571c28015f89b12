/*
 * Serves one socket as HTTP/1.x: run loops over serve, which finds a head with readHead and hands
 * all buffered input to Http2Connection when the first head is the preface. Otherwise serve parses
 * the request line and headers, reads the body, decides keep-alive and passes the request to the
 * server. All reads share the buffer in, whose unread bytes are in[inStart, inEnd); readHead,
 * readBody, readLine and readBytes consume from it and refill it through fill. The request
 * counters change under the object's lock, and every exit of run goes through close.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qhs.interfaces.ConnListener;
import qhs.interfaces.Connection;
import qhs.interfaces.ConnectionCode;
import qhs.interfaces.ReadableDataDetecter;
import qhs.interfaces.RequestHeader;
import qhs.interfaces.SocketChannelRW;
import qhs.interfaces.WebSocketStream;

/**
 * One HTTP/1.1 connection, served on its own thread: requests are read one after another while
 * the connection is kept alive, up to the request limit, and it is closed when no request comes
 * within the idle time. Bytes go through a SocketChannelRW: the socket as it is, or TLS.
 */
public class Http1Connection implements Connection, Runnable {

    /** The longest request head (request line and headers). */
    public static final int MAX_HEAD = 16384;

    private final Server server;
    private final SocketChannel channel;
    private final TlsChannel tls;
    private final SocketChannelRW rw;
    private final ReadableDataDetecter detecter;
    /**
     * A head must fit in it whole, while body bytes pass through it in pieces.
     */
    private final byte[] in = new byte[MAX_HEAD];
    /**
     * in[inStart, inEnd) are bytes read but not yet consumed; both return to 0 when readHead
     * compacts or readBytes drains the buffer.
     */
    private int inStart;
    private int inEnd;
    /**
     * Replaced, never changed in place, so close can tell a snapshot after releasing the lock.
     */
    private ConnListener[] listeners = new ConnListener[0];
    private Object userObject;
    private int requestMaxTimes;
    /**
     * Requests begun here; run stops once it reaches getRequestMaxTimes.
     */
    private int requestedTimes;
    /**
     * Volatile because setSleepMaxTime may run on another thread while fill reads it before each
     * wait.
     */
    private volatile long sleepMaxTime;
    private volatile boolean closed;

    /** tls: null for a plain connection. */
    public Http1Connection(final Server server, final SocketChannel channel, final TlsChannel tls) {
        this.server = server;
        this.channel = channel;
        this.tls = tls;
        // With TLS one object both moves the bytes and tells when input is ready; otherwise a
        // plain reader and a selector-based detecter do.
        this.rw = tls != null ? tls : new PlainSocketRW();
        this.detecter = tls != null ? tls : new SelectorDataDetecter();
        this.requestMaxTimes = server.config.requestMaxTimes;
        this.sleepMaxTime = server.config.sleepMaxTime;
    }

    @Override
    public void run() {
        try {
            // The limit is read on every turn, so incRequestMaxTimes from another thread can
            // lengthen the connection.
            while (!closed && !server.status.isServerExiting() && requestedTimes < getRequestMaxTimes()) {
                // serve waits for the next request up to the idle time (fill)
                if (!serve()) {
                    break;
                }
            }
        } catch (final Throwable e) {
            // a failed read or write ends the connection
        } finally {
            close();
        }
    }

    /** Reads and answers one request; false when the connection is to be closed. */
    private boolean serve() throws Throwable {
        final int headEnd = readHead();
        // -1 comes from end of input, an idle timeout or a head longer than MAX_HEAD.
        if (headEnd < 0) {
            return false;
        }
        // A copy, so HeaderEntry offsets into it stay valid once in is refilled for the body.
        final byte[] head = Arrays.copyOfRange(in, inStart, headEnd);
        // Matches only on the first request and only when the whole head equals the first 18 bytes
        // of Http2Connection.PREFACE.
        if (requestedTimes == 0 && Arrays.equals(head, 0, head.length, Http2Connection.PREFACE, 0, 18)) {
            // the HTTP/2 preface (h2c with prior knowledge, or h2 after ALPN): HTTP/2 takes over
            server.connections.remove(this);
            // inStart is not advanced, so HTTP/2 gets every buffered byte including the preface;
            // when its run returns, false ends the loop and close closes the socket.
            new Http2Connection(server, channel, tls, Arrays.copyOfRange(in, inStart, inEnd)).run();
            return false;
        }
        inStart = headEnd;
        // The head is turned into text only when a sink is set.
        if (server.logger.getSink() != null) {
            server.logger.logRequest(new String(head, StandardCharsets.ISO_8859_1));
        }
        synchronized (this) {
            // Counted before parsing, so a rejected request also counts toward the limit; the lock
            // is the one getRequestedTimes takes.
            requestedTimes++;
        }
        final int lineEnd = indexOf(head, 0, (byte) '\n');
        // Split on single spaces after trimming: "GET /a HTTP/1.1" gives three parts, while a
        // doubled space adds an empty part and fails the check below.
        final String[] line = new String(head, 0, lineEnd, StandardCharsets.ISO_8859_1).trim().split(" ");
        final boolean http11 = line.length == 3 && line[2].equals("HTTP/1.1");
        final Http1Response response = new Http1Response(this, http11, line[0].equals("HEAD"), server.logger);
        final List<RequestHeader> headers = new ArrayList<>();
        final RequestUriParser uri = new RequestUriParser();
        // Only HTTP/1.0 and HTTP/1.1 pass; on failure the body is never read, so the connection is
        // closed after the 400.
        if (line.length != 3 || !line[2].matches("HTTP/1\\.[01]") || !parseHeaders(head, lineEnd + 1, headers)) {
            response.setClose();
            return server.error(null, this, response, 400, "Bad Request");
        }
        // The body is read before the URI is checked, so a rejected URI still leaves the input at
        // the next request.
        final Http1Request request = new Http1Request(line[0], uri, headers, readBody(headers));
        final RequestContext context = new RequestContext(server.status, request, response);
        final String connection = request.getHeaderValue("connection");
        // HTTP/1.1 stays open unless Connection is close; HTTP/1.0 closes unless it is keep-alive.
        if (http11 ? "close".equalsIgnoreCase(connection) : !"keep-alive".equalsIgnoreCase(connection)) {
            response.setClose();
        }
        // The last allowed request is answered with close, so the client learns the connection
        // ends.
        if (requestedTimes >= getRequestMaxTimes()) {
            response.setClose();
        }
        if (!uri.parse(line[1].getBytes(StandardCharsets.ISO_8859_1))) {
            return server.error(context, this, response, 400, "Bad Request: " + uri.getParsingResultString());
        }
        return server.serve(context, this, request, response);
    }

    /** Reads until the head is whole; returns the index past its blank line, or -1 at the end of input. */
    private int readHead() throws IOException {
        // from is where the next scan for the terminator starts.
        int from = inStart;
        while (true) {
            // empty lines before the request line are skipped
            while (inStart < inEnd && (in[inStart] == '\r' || in[inStart] == '\n') && from == inStart) {
                from = ++inStart;
            }
            // Starting at inStart + 1 makes i - 1 readable; "GET / HTTP/1.1\r\n\r\n" ends at its
            // last LF, preceded by CR and then LF.
            for (int i = Math.max(from, inStart + 1); i < inEnd; i++) {
                if (in[i] == '\n' && (in[i - 1] == '\n' || (in[i - 1] == '\r' && i >= 2 && in[i - 2] == '\n'))) {
                    return i + 1;
                }
            }
            // The next pass resumes two bytes before the end, never before inStart.
            from = Math.max(inStart, inEnd - 2);
            // Unread bytes move to the front so all free space can be filled; from moves with
            // them.
            if (inStart > 0) {
                System.arraycopy(in, inStart, in, 0, inEnd - inStart);
                from -= inStart;
                inEnd -= inStart;
                inStart = 0;
            }
            // A full buffer means the head exceeds MAX_HEAD and ends the connection like end of
            // input.
            if (inEnd == in.length || fill() < 0) {
                return -1;
            }
        }
    }

    private int fill() throws IOException {
        // Waits up to sleepMaxTime for input; a timeout is treated as end of input.
        if (!detecter.detect(channel, sleepMaxTime)) {
            return -1; // a request left unfinished for the idle time ends the connection
        }
        final int n = io(ByteBuffer.wrap(in, inEnd, in.length - inEnd), false);
        if (n > 0) {
            inEnd += n;
        }
        // Only a negative count means the end; 0 makes both callers try again.
        return n;
    }

    /** Writes some of buf (Http1Response's bytes). */
    void write(final ByteBuffer buf) throws IOException {
        io(buf, true);
    }

    private int io(final ByteBuffer buf, final boolean write) throws IOException {
        try {
            return write ? rw.write(this, detecter, buf, channel) : rw.read(this, detecter, buf, channel);
        } catch (final IOException | RuntimeException | Error e) {
            // IOException, runtime exceptions and errors pass through unchanged; any other
            // Throwable from rw is wrapped so callers declare only IOException.
            throw e;
        } catch (final Throwable e) {
            throw new IOException(e);
        }
    }

    /**
     * Adds one HeaderEntry per line until the first empty line; false for a line without a colon,
     * with an empty name, starting with SP or HTAB, or with a space before the colon.
     */
    private boolean parseHeaders(final byte[] head, int pos, final List<RequestHeader> headers) {
        while (pos < head.length) {
            int end = indexOf(head, pos, (byte) '\n');
            // A CR before the LF is not part of the line.
            final int lineEnd = end > pos && head[end - 1] == '\r' ? end - 1 : end;
            if (lineEnd == pos) {
                return true;
            }
            // The search may run past this line, which colon >= lineEnd catches; no colon at all
            // gives head.length.
            final int colon = indexOf(head, pos, (byte) ':');
            if (colon >= lineEnd || colon == pos || head[pos] == ' ' || head[pos] == '\t' || head[colon - 1] == ' ') {
                return false;
            }
            int valueStart = colon + 1;
            int valueEnd = lineEnd;
            // SP and HTAB are trimmed from both ends: "Host:  a.b \r\n" gives name Host and value
            // a.b.
            while (valueStart < valueEnd && (head[valueStart] == ' ' || head[valueStart] == '\t')) {
                valueStart++;
            }
            while (valueEnd > valueStart && (head[valueEnd - 1] == ' ' || head[valueEnd - 1] == '\t')) {
                valueEnd--;
            }
            headers.add(new MultipartHeaderParser.HeaderEntry(head, pos, colon, valueStart, valueEnd));
            pos = end + 1;
        }
        return true;
    }

    /** The body by Transfer-Encoding: chunked or Content-Length; none without either. */
    private byte[] readBody(final List<RequestHeader> headers) throws IOException {
        final String encoding = Http1Request.headerValue(headers, "transfer-encoding");
        final String length = Http1Request.headerValue(headers, "content-length");
        // chunked wins over Content-Length; the whole body is collected in memory.
        if (encoding != null && encoding.toLowerCase().endsWith("chunked")) {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                final String size = readLine();
                final int semicolon = size.indexOf(';');
                // Hex, with any extension after ';' dropped: "1a;x=y" gives 26; a size that is not
                // hex throws NumberFormatException, which ends the connection in run.
                final int n = Integer.parseInt((semicolon < 0 ? size : size.substring(0, semicolon)).trim(), 16);
                if (n == 0) {
                    while (!readLine().isEmpty()) {
                        // trailer fields are read and dropped
                    }
                    return body.toByteArray();
                }
                body.write(readBytes(n));
                // Each chunk's data must be followed by an empty line.
                if (!readLine().isEmpty()) {
                    throw new IOException("bad chunk");
                }
            }
        }
        // Without either header the body is empty: readBytes(0) returns a zero-length array
        // without reading.
        return readBytes(length == null ? 0 : Integer.parseInt(length));
    }

    private String readLine() throws IOException {
        final StringBuilder sb = new StringBuilder();
        while (true) {
            // One byte at a time, each taken as an ISO-8859-1 char; a lone LF also ends a line.
            final byte b = readBytes(1)[0];
            if (b == '\n') {
                final int n = sb.length();
                return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString();
            }
            sb.append((char) (b & 0xff));
        }
    }

    private byte[] readBytes(final int n) throws IOException {
        final byte[] out = new byte[n];
        int done = 0;
        while (done < n) {
            // A drained buffer restarts at 0 so fill can use all of it, which lets a body be
            // longer than MAX_HEAD.
            if (inStart == inEnd) {
                inStart = inEnd = 0;
                if (fill() < 0) {
                    throw new IOException("the request ended early");
                }
            }
            // Copies what is buffered, at most what is still wanted: with 10 wanted and 4
            // buffered, 4 are copied and the next turn refills.
            final int k = Math.min(n - done, inEnd - inStart);
            System.arraycopy(in, inStart, out, done, k);
            inStart += k;
            done += k;
        }
        return out;
    }

    private static int indexOf(final byte[] b, final int from, final byte value) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == value) {
                return i;
            }
        }
        // Not found gives b.length, past any line.
        return b.length;
    }

    @Override
    public synchronized void invoke(final ConnectionCode connectionCode) throws Throwable {
        // Runs under the lock the synchronized getters and setters take, so they wait until the
        // code returns.
        connectionCode.invoke(this);
    }

    @Override
    public SocketAddress getRemoteAddress() {
        try {
            return channel.getRemoteAddress();
        } catch (final IOException e) {
            // null when the address cannot be read, such as after the channel is closed.
            return null;
        }
    }

    @Override
    public SocketAddress getLocalAddress() {
        try {
            return channel.getLocalAddress();
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void addListener(final ConnListener listener) {
        // A new array each time, so a snapshot already taken by close stays unchanged.
        listeners = Arrays.copyOf(listeners, listeners.length + 1);
        listeners[listeners.length - 1] = listener;
    }

    @Override
    public synchronized void removeListener(final ConnListener listener) {
        final List<ConnListener> list = new ArrayList<>(Arrays.asList(listeners));
        // Removes only the first equal listener; an absent one leaves the array as it was.
        list.remove(listener);
        listeners = list.toArray(new ConnListener[0]);
    }

    @Override
    public synchronized ConnListener[] getListeners() {
        return listeners.clone();
    }

    /** Closes the socket (after close_notify on TLS) and tells each listener, once. */
    @Override
    public void close() {
        final ConnListener[] toTell;
        synchronized (this) {
            // Only the first call goes on; later ones return at once.
            if (closed) {
                return;
            }
            closed = true;
            // The snapshot is told after the lock is released.
            toTell = listeners;
        }
        if (tls != null) {
            tls.close();
        }
        try {
            // A failure here is ignored so removal and the listeners still run.
            channel.close();
        } catch (final IOException e) {
        }
        server.connections.remove(this);
        for (final ConnListener listener : toTell) {
            try {
                // A failing listener does not keep the rest from being told.
                listener.closed(this);
            } catch (final Throwable e) {
            }
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized int getRequestMaxTimes() {
        // Synchronized with incRequestMaxTimes, which adds to it.
        return requestMaxTimes;
    }

    @Override
    public long getSleepMaxTime() {
        return sleepMaxTime;
    }

    @Override
    public void setSleepMaxTime(final long millSeconds) {
        // Takes effect at the next wait in fill.
        sleepMaxTime = millSeconds;
    }

    @Override
    public WebSocketStream[] getWebSocketStreams() {
        // Always an empty array here.
        return new WebSocketStream[0];
    }

    @Override
    public synchronized Object getUserObject() {
        return userObject;
    }

    @Override
    public boolean isSSLConnection() {
        return tls != null;
    }

    @Override
    public synchronized int getRequestedTimes() {
        return requestedTimes;
    }

    @Override
    public synchronized void setUserObject(final Object userObject) {
        this.userObject = userObject;
    }

    @Override
    public synchronized void incRequestMaxTimes(final int requestMaxTimes) {
        // Adds to the limit; a negative value lowers it, and run stops once requestedTimes reaches
        // it.
        this.requestMaxTimes += requestMaxTimes;
    }
}

package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.codec.api.BodyStream;
import qhs.codec.FrameWriter;
import qhs.interfaces.HTTPResponse;
import qhs.interfaces.ReadableDataDetecter;
import qhs.interfaces.RequestHeader;
import qhs.interfaces.SocketChannelRW;
import qhs.sys.PushResult;
import qhs.sys.StaticName;

/**
 * One HTTP/2 connection (RFC 9113), h2c after the preface on the plain port or h2 after ALPN, on
 * the thread of the connection it came from: this thread reads the frames, and each request
 * stream is served on a thread of its own through the same serving code as HTTP/1.1
 * (Server.serve), its response an Http2Response. Modules see the connection as a
 * WebSocketConnection over a ConnectionContext whose element is a SocketElement fronted by
 * CodecElement; closing sends GOAWAY with the last stream processed through the BufferFiller.
 * A CONNECT stream is a WebSocket stream (RFC 8441): its serving thread opens it and then hands it
 * its DATA in order.
 * With a DebugOutputer, the frames read and sent, the request and response heads and the dynamic
 * tables after each header block go to it under the ID of this connection's thread.
 */
public class Http2Connection implements Runnable {

    static final byte[] PREFACE = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    private static final int NO_ERROR = 0, PROTOCOL_ERROR = 1, INTERNAL_ERROR = 2, FLOW_CONTROL_ERROR = 3,
            STREAM_CLOSED = 5, FRAME_SIZE_ERROR = 6, REFUSED_STREAM = 7, COMPRESSION_ERROR = 9;
    private static final byte[] METHOD = ":method".getBytes(StandardCharsets.ISO_8859_1),
            CONNECT = "CONNECT".getBytes(StandardCharsets.ISO_8859_1);
    /** Connection-specific fields, which make an HTTP/2 request malformed (RFC 9113 8.2.2). */
    static final Set<String> CONNECTION_SPECIFIC = Set.of("connection", "keep-alive", "proxy-connection",
            "transfer-encoding", "upgrade");

    private final Server server;
    private final SocketChannel channel;
    private final ReadableDataDetecter detecter;
    private final SocketElement element;
    private final ConnectionContext context;
    private final WebSocketConnection connection = new WebSocketConnection();
    private final Http2FrameReader reader;
    private final HpackDecoder decoder = new HpackDecoder(4096);
    private final ThreadBufferPool buffers = new ThreadBufferPool();
    private final CodecElement codec;
    /** The response side's dynamic table: header blocks are sent as literals without indexing, so it stays empty. */
    private final DynamicTable responseTable = new DynamicTable(4096);
    private final boolean ssl;
    private final Map<Integer, Stream> streams = new HashMap<>();
    private int sendWindow = 65535;
    private int initialWindow = 65535;
    /** The last stream processed (GOAWAY's), and the highest the client has opened, refused ones too. */
    private int lastStreamId, highestStreamId;
    private int nextPushId = 2;
    private int active;
    private boolean pushEnabled = true;
    private boolean closing;
    private long contextId;

    /** One stream: its send window, the request as it comes, and whether it was reset. */
    static final class Stream {
        final int id;
        int window;
        List<RequestHeader> fields;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean ended;
        boolean reset;
        /** A CONNECT stream's DATA, for its serving thread; null payload: reset or the connection's end. */
        BlockingQueue<Data> frames;
        /** The response's EventLogger with a DebugOutputer, else null. */
        BodyStream events;

        Stream(final int id, final int window) {
            this.id = id;
            this.window = window;
        }
    }

    record Data(int flags, byte[] payload) {
    }

    /** A header block, encoded with the tree's SegmentEncoder as literals without indexing, Huffman-coded. */
    static final class HeaderBlock {
        private final SegmentEncoder encoder = new SegmentEncoder();
        byte[] out = new byte[256];
        int length;

        void add(final StaticName name, final String value) {
            final byte[] v = value.getBytes(StandardCharsets.UTF_8);
            room(v.length);
            length = encoder.encodeSegment1Flagged(out, length, name.getIndex(), v, 0, v.length, true);
        }

        void add(final String name, final String value) {
            final byte[] n = name.getBytes(StandardCharsets.UTF_8), v = value.getBytes(StandardCharsets.UTF_8);
            room(n.length + v.length);
            length = encoder.encodeFlagged1(out, length, n, 0, n.length, true, v, 0, v.length, true);
        }

        private void room(final int n) {
            if (out.length - length < 4 * n + 16) {
                out = Arrays.copyOf(out, 2 * out.length + 2 * n + 16);
            }
        }
    }

    /** first: the bytes read from the socket so far, from the preface on. tls: null for h2c. */
    public Http2Connection(final Server server, final SocketChannel channel, final TlsChannel tls, final byte[] first) {
        this.server = server;
        this.channel = channel;
        this.ssl = tls != null;
        final SocketChannelRW rw = tls != null ? tls : new PlainSocketRW();
        detecter = tls != null ? tls : new SelectorDataDetecter();
        element = new SocketElement(channel, rw, connection, tls);
        element.setReadableDataDetecter(detecter);
        context = new ConnectionContext(element, null);
        element.setAttachment(context);
        context.setConnection(connection);
        codec = new CodecElement(element, connection);
        context.setElement(new CodecElement(element, connection) {
            /** A DATA frame from others (a WebSocket stream's, one frame a call) waits for the send windows as sendData does. */
            @Override
            public int writeBuffer(final ByteBuffer b) {
                final int at = b.position();
                return b.get(at + 3) == 0 && take(stream(b.getInt(at + 5) & 0x7fffffff), b.remaining() - 9, true) < 0 ? -1
                        : super.writeBuffer(b);
            }
        });
        context.goAwaySender = new BufferFiller();
        context.maxChunkLength = Http2FrameReader.MAX_FRAME_SIZE;
        context.streamPool = new StreamPool(server.webSocketOptions);
        context.addRequestMaxTimes(server.config.requestMaxTimes);
        context.setSleepTime(server.config.sleepMaxTime);
        connection.bind(context, buffers, server.logger, server.formatter);
        reader = new Http2FrameReader(rw, connection, channel, detecter, server.config.sleepMaxTime, first, 0, first.length, server.logger, server.formatter);
    }

    @Override
    public void run() {
        server.connections.add(connection);
        contextId = Thread.currentThread().getId();
        int error = NO_ERROR;
        try {
            if (!reader.preface(PREFACE)) {
                error = PROTOCOL_ERROR;
                return;
            }
            // SETTINGS_MAX_CONCURRENT_STREAMS 100, SETTINGS_ENABLE_CONNECT_PROTOCOL 1
            final ByteBuffer settings = ByteBuffer.allocate(21);
            new SettingsFrameWriter().writeSettings(settings, false, new int[] { 3, 8 }, new int[] { 100, 1 });
            if (server.logger.getSink() != null) {
                server.logger.logSendingFrame(contextId, server.formatter.formatSettings(0, 0, new int[] { 3, 8 }, new int[] { 100, 1 }));
            }
            send(settings);
            while (waitForFrame()) {
                final int r = reader.read();
                if (r < 0) {
                    break;
                }
                if ((error = r > 0 ? r : handle()) != NO_ERROR) {
                    break;
                }
            }
        } catch (final Throwable e) {
            error = INTERNAL_ERROR;
        } finally {
            close(error);
        }
    }

    /**
     * Waits for the next frame; false when the connection is to close: the server exits, the
     * connection was closed, the request limit is reached with no stream left, or it was idle
     * for the idle time with no stream open.
     */
    private boolean waitForFrame() {
        long idle = 0;
        while (!reader.hasBuffered() && !detecter.detect(channel, 200)) {
            synchronized (this) {
                if (closing || connection.isClosed() || server.status.isServerExiting()
                        || streams.isEmpty() && context.getRequestCount() >= context.getMaxRequestTimes()
                        || active == 0 && (idle += 200) >= context.getSleepTime()) {
                    return false;
                }
                if (active > 0) {
                    idle = 0;
                }
            }
        }
        return true;
    }

    /** Handles the frame just read; returns NO_ERROR or the error code of a connection error. */
    private int handle() throws Throwable {
        final int id = reader.streamId, flags = reader.flags;
        final byte[] p = reader.payload;
        switch (reader.type) {
        case 0: // DATA
            if (id == 0) {
                return PROTOCOL_ERROR;
            }
            if (reader.length > 0) {
                windowUpdate(0, reader.length);
            }
            final Stream data = stream(id);
            if (data != null && data.frames != null) {
                data.frames.add(new Data(flags, p));
                return NO_ERROR;
            }
            if (data == null && idle(id)) {
                return PROTOCOL_ERROR; // DATA on an idle stream (RFC 9113 5.1)
            }
            if (data == null || data.ended) {
                reset(id, STREAM_CLOSED);
                return NO_ERROR;
            }
            data.body.write(p);
            if ((flags & 1) != 0) {
                start(data);
            } else if (reader.length > 0) {
                windowUpdate(id, reader.length);
            }
            return NO_ERROR;
        case 1: // HEADERS, with its CONTINUATION frames
            final List<RequestHeader> fields = decoder.decode(p, 0, p.length);
            if (fields == null) {
                return COMPRESSION_ERROR;
            }
            if (server.logger.getSink() != null) {
                server.logger.logRequestTable(server.formatter.formatDynamicTable(decoder.getTable()));
            }
            Stream stream = stream(id);
            if (stream == null) {
                if ((id & 1) == 0 || id <= highestStreamId) {
                    return id == 0 || (id & 1) == 0 ? PROTOCOL_ERROR : STREAM_CLOSED;
                }
                highestStreamId = id;
                final int count;
                synchronized (this) {
                    count = context.getRequestCount() < context.getMaxRequestTimes() ? context.countRequest() : -1;
                }
                if (count < 0) {
                    // past the request limit, which the GOAWAY sent at the limit told the client
                    reset(id, REFUSED_STREAM);
                    return NO_ERROR;
                }
                if (count == context.getMaxRequestTimes()) {
                    context.goAwaySender.sendFrame(id, NO_ERROR, codec, ByteBuffer.allocate(17), server.logger,
                            server.formatter);
                }
                lastStreamId = id;
                stream = new Stream(id, initialWindow);
                stream.fields = fields;
                for (final RequestHeader field : fields) {
                    if (Arrays.equals(field.getName(), METHOD) && Arrays.equals(field.getValue(), CONNECT)) {
                        stream.frames = new LinkedBlockingQueue<>();
                    }
                }
                synchronized (this) {
                    streams.put(id, stream);
                }
            } else if (stream.ended) {
                reset(id, STREAM_CLOSED);
                return NO_ERROR;
            }
            if ((flags & 1) != 0 || stream.frames != null) {
                start(stream);
            }
            return NO_ERROR;
        case 3: // RST_STREAM
            final Stream rst = stream(id);
            if (rst != null) {
                synchronized (this) {
                    rst.reset = true;
                    if (rst.frames != null) {
                        rst.frames.add(new Data(0, null));
                    }
                    notifyAll();
                }
            }
            return id == 0 || rst == null && idle(id) ? PROTOCOL_ERROR : NO_ERROR;
        case 4: // SETTINGS
            if (id != 0) {
                return PROTOCOL_ERROR;
            }
            if ((flags & 1) != 0) {
                return p.length == 0 ? NO_ERROR : FRAME_SIZE_ERROR;
            }
            if (p.length % 6 != 0) {
                return FRAME_SIZE_ERROR;
            }
            final ByteBuffer b = ByteBuffer.wrap(p);
            while (b.hasRemaining()) {
                final int setting = b.getShort() & 0xffff, value = b.getInt();
                if (setting == 2 && (value == 0 || value == 1)) {
                    pushEnabled = value == 1;
                } else if (setting == 4) {
                    if (value < 0) {
                        return FLOW_CONTROL_ERROR;
                    }
                    synchronized (this) {
                        for (final Stream s : streams.values()) {
                            s.window += value - initialWindow;
                        }
                        initialWindow = value;
                        notifyAll();
                    }
                } else if (setting == 5) {
                    if (value < 16384 || value > 16777215) {
                        return PROTOCOL_ERROR;
                    }
                    context.maxChunkLength = value;
                } else if (setting == 2) {
                    return PROTOCOL_ERROR;
                }
            }
            final ByteBuffer ack = ByteBuffer.allocate(9);
            new SettingsFrameWriter().writeSettings(ack, true, null, null);
            if (server.logger.getSink() != null) {
                server.logger.logSendingFrame(contextId, server.formatter.formatSettings(1, 0, null, null));
            }
            send(ack);
            return NO_ERROR;
        case 5: // PUSH_PROMISE: clients send none
            return PROTOCOL_ERROR;
        case 6: // PING
            if (p.length != 8) {
                return FRAME_SIZE_ERROR;
            }
            if (id != 0) {
                return PROTOCOL_ERROR;
            }
            if ((flags & 1) == 0) {
                final ByteBuffer pong = ByteBuffer.allocate(17);
                new LengthFieldWriter().writePing(pong, true, p, 0);
                if (server.logger.getSink() != null) {
                    server.logger.logSendingFrame(contextId, server.formatter.formatPing(1, 0, 8));
                }
                send(pong);
            }
            return NO_ERROR;
        case 7: // GOAWAY: no new streams come; end once those open are done
            synchronized (this) {
                context.addRequestMaxTimes(context.getRequestCount() - context.getMaxRequestTimes());
            }
            return NO_ERROR;
        case 8: // WINDOW_UPDATE
            if (p.length != 4) {
                return FRAME_SIZE_ERROR;
            }
            final int increment = ByteBuffer.wrap(p).getInt() & 0x7fffffff;
            final Stream updated = stream(id);
            if (id != 0 && increment == 0 && updated != null) {
                reset(updated, PROTOCOL_ERROR); // RFC 9113 6.9
                return NO_ERROR;
            }
            synchronized (this) {
                if (id == 0) {
                    if (increment == 0 || (long) sendWindow + increment > Integer.MAX_VALUE) {
                        return increment == 0 ? PROTOCOL_ERROR : FLOW_CONTROL_ERROR;
                    }
                    sendWindow += increment;
                } else if (updated != null) {
                    updated.window += increment;
                }
                notifyAll();
            }
            return NO_ERROR;
        default: // PRIORITY and unknown types are ignored
            return NO_ERROR;
        }
    }

    /** Whether a stream is idle: neither opened by the client nor promised by us yet (RFC 9113 5.1). */
    private synchronized boolean idle(final int id) {
        return (id & 1) != 0 ? id > highestStreamId : id >= nextPushId;
    }

    private synchronized Stream stream(final int id) {
        return streams.get(id);
    }

    /** The request is whole: it is served on a thread of its own. */
    private void start(final Stream stream) {
        stream.ended = true;
        synchronized (this) {
            active++;
        }
        final Thread thread = new Thread(() -> serve(stream), "qhs-h2-stream");
        thread.setDaemon(true);
        thread.start();
    }

    /** Turns the stream's fields into an HTTPRequest and serves it as HTTP/1.1 does. */
    private void serve(final Stream stream) {
        server.logger.setContextId(contextId);
        String method = null, path = null, scheme = ssl ? "https" : "http", authority = null, protocol = null, cookie = null;
        boolean malformed = false;
        final List<RequestHeader> headers = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        for (final RequestHeader field : stream.fields) {
            final String name = new String(field.getName(), StandardCharsets.ISO_8859_1);
            final String value = new String(field.getValue(), StandardCharsets.ISO_8859_1);
            text.append(name).append(": ").append(value).append("\r\n");
            if (name.equals(":method")) {
                method = value;
            } else if (name.equals(":path")) {
                path = value;
            } else if (name.equals(":scheme")) {
                scheme = value;
            } else if (name.equals(":authority")) {
                authority = value;
            } else if (name.equals(":protocol")) {
                protocol = value;
            } else if (name.equals("cookie")) {
                // cookie crumbs are joined into one field (RFC 9113 8.2.3)
                cookie = cookie == null ? value : cookie + "; " + value;
            } else if (!name.equals(name.toLowerCase(Locale.ROOT)) || name.startsWith(":")
                    || CONNECTION_SPECIFIC.contains(name) || name.equals("te") && !value.equals("trailers")) {
                malformed = true; // RFC 9113 8.2.1, 8.2.2, 8.3
            } else {
                headers.add(field);
            }
        }
        final String length = Http1Request.headerValue(headers, "content-length");
        if (stream.frames == null && (method == null || path == null
                || length != null && !length.equals(String.valueOf(stream.body.size())))) {
            malformed = true; // RFC 9113 8.1.1, 8.3.1
        }
        if (authority != null && Http1Request.headerValue(headers, "host") == null) {
            final byte[] host = ("host" + authority).getBytes(StandardCharsets.ISO_8859_1);
            headers.add(new MultipartHeaderParser.HeaderEntry(host, 0, 4, 4, host.length));
        }
        if (cookie != null) {
            final byte[] field = ("cookie" + cookie).getBytes(StandardCharsets.ISO_8859_1);
            headers.add(new MultipartHeaderParser.HeaderEntry(field, 0, 6, 6, field.length));
        }
        if (server.logger.getSink() != null) {
            server.logger.logRequest(text.toString());
        }
        final Http2Response response = response(stream, "HEAD".equals(method));
        final RequestUriParser uri = new RequestUriParser();
        final Http1Request request = new Http1Request(method, uri, headers, stream.body.toByteArray());
        final Context ctx = new Context(request, response, stream, scheme,
                authority != null ? authority : Http1Request.headerValue(headers, "host"), false);
        try {
            if (malformed) {
                reset(stream, PROTOCOL_ERROR);
            } else if (stream.frames != null && protocol == null) {
                server.openWebSocket(ctx, context, stream.id, null, response);
            } else if (path == null || !uri.parse(path.getBytes(StandardCharsets.ISO_8859_1))) {
                server.error(ctx, connection, response, 400, "Bad Request: " + uri.getParsingResultString());
            } else if (stream.frames == null) {
                server.serve(ctx, connection, request, response);
            } else if (!server.openWebSocket(ctx, context, stream.id, protocol, response)) {
                reset(stream.id, REFUSED_STREAM);
            } else if (response.getStatusCode() == 200) {
                // the WebSocket stream's DATA in order, until the client ends or resets it or the connection ends
                for (Data d; (d = stream.frames.take()).payload != null; ) {
                    server.webSocketData(ctx, context, stream.id, d.flags, d.payload, d.payload.length, buffers);
                    if ((d.flags & 1) != 0) {
                        break;
                    }
                    if (d.payload.length > 0) {
                        windowUpdate(stream.id, d.payload.length);
                    }
                }
            }
            if (stream.frames == null && !response.isFinished()) {
                // a failure after the head was sent: the stream cannot be finished
                reset(stream, INTERNAL_ERROR);
            }
        } catch (final Throwable e) {
            reset(stream, INTERNAL_ERROR);
        } finally {
            if (stream.frames != null) {
                server.webSocketReset(context, stream.id);
            }
            done(stream);
        }
    }

    /** A stream's response; with a DebugOutputer an EventLogger, its body stream, logs the frames it goes out in. */
    private Http2Response response(final Stream stream, final boolean head) {
        final Http2Response response = new Http2Response(this, stream, head, server.logger);
        if (server.logger.getSink() != null) {
            final EventLogger frames = new EventLogger();
            frames.initialize(server.formatter, server.logger);
            response.setBodyStream(stream.events = frames);
        }
        return response;
    }

    private synchronized void done(final Stream stream) {
        streams.remove(stream.id);
        active--;
        notifyAll();
    }

    /**
     * ThreadContext.push of a stream: PUSH_PROMISE on it, then the promised GET served on a
     * stream of its own: a module path through the module's push side, a file through the
     * retriever.
     */
    private PushResult push(final Context parent, final byte[] path) {
        final Stream promised;
        synchronized (this) {
            if (parent.pushing || !pushEnabled || closing || parent.stream.reset) {
                return PushResult.NOT_ALLOWED;
            }
            promised = new Stream(nextPushId, initialWindow);
            promised.ended = true;
            nextPushId += 2;
            streams.put(promised.id, promised);
            active++;
        }
        final String p = new String(path, StandardCharsets.ISO_8859_1);
        final HeaderBlock block = new HeaderBlock();
        block.add(StaticName.method, "GET");
        block.add(StaticName.scheme, parent.scheme);
        if (parent.authority != null) {
            block.add(StaticName.authority, parent.authority);
        }
        block.add(StaticName.path, p);
        try {
            sendFrames(5, parent.stream.id, promised.id, block, false, parent.stream.events);
        } catch (final IOException e) {
            done(promised);
            return PushResult.NOT_ALLOWED;
        }
        final Thread thread = new Thread(() -> {
            server.logger.setContextId(contextId);
            final Http2Response response = response(promised, false);
            final RequestUriParser uri = new RequestUriParser();
            final Http1Request request = new Http1Request("GET", uri, new ArrayList<>(), new byte[0]);
            final Context ctx = new Context(request, response, promised, parent.scheme, parent.authority, true);
            try {
                if (!uri.parse(path)) {
                    server.error(ctx, connection, response, 400, "Bad Request: " + uri.getParsingResultString());
                } else {
                    server.push(ctx, connection, request, response);
                }
                if (!response.isFinished()) {
                    reset(promised, INTERNAL_ERROR);
                }
            } catch (final Throwable e) {
                reset(promised, INTERNAL_ERROR);
            } finally {
                done(promised);
            }
        }, "qhs-h2-push");
        thread.setDaemon(true);
        thread.start();
        return PushResult.PUSHED;
    }

    /** The ThreadContext of a stream: push works here, and a pushed stream's response is the pushed one. */
    private final class Context extends RequestContext {
        final Stream stream;
        final String scheme;
        final String authority;
        final boolean pushing;

        Context(final Http1Request request, final Http2Response response, final Stream stream, final String scheme,
                final String authority, final boolean pushing) {
            super(server.status, request, response);
            this.stream = stream;
            this.scheme = scheme;
            this.authority = authority;
            this.pushing = pushing;
        }

        @Override
        public HTTPResponse getPushedResponse() {
            return pushing ? getResponse() : null;
        }

        @Override
        public boolean isPushing() {
            return pushing;
        }

        @Override
        public PushResult push(final byte[] path) {
            return Http2Connection.this.push(this, path);
        }
    }

    /** The response head: HEADERS and as many CONTINUATION frames as the block needs, written at once. */
    void sendHeaders(final Stream stream, final HeaderBlock block, final boolean endStream) throws IOException {
        if (stream.reset) {
            throw new IOException("the stream is closed");
        }
        sendFrames(1, stream.id, 0, block, endStream, stream.events);
    }

    /** frames: the stream's EventLogger, null without a DebugOutputer. */
    private void sendFrames(final int type, final int id, final int promisedId, final HeaderBlock block,
            final boolean endStream, final BodyStream frames) throws IOException {
        final int max = context.maxChunkLength - (type == 5 ? 4 : 0);
        final ByteBuffer b = ByteBuffer.allocate(block.length + 13 + 9 * (block.length / max + 1));
        int from = Math.min(block.length, max);
        if (type == 5) {
            new PushPromiseFrameWriter().writePushPromise(b, from == block.length, id, promisedId, block.out, 0, from);
            if (frames != null) {
                server.logger.logSendingFrame(contextId, server.formatter.formatPushPromise(from == block.length ? 4 : 0, id, promisedId, from));
            }
        } else {
            new HeadersFrameWriter().writeHeaders(b, endStream, from == block.length, id, block.out, 0, from);
            if (frames != null) {
                frames.logHeaders(id, from == block.length, endStream, from);
            }
        }
        while (from < block.length) {
            final int to = Math.min(block.length, from + context.maxChunkLength);
            new ContinuationFrameWriter().writeContinuation(b, to == block.length, id, block.out, from, to);
            if (frames != null) {
                frames.logContinuation(id, to == block.length, false, to - from);
            }
            from = to;
        }
        if (frames != null) {
            server.logger.logResponseTable(server.formatter.formatDynamicTable(responseTable));
        }
        send(b);
    }

    /** DATA frames of b[off, off + len) as the send windows allow, waiting for WINDOW_UPDATE when they are spent. */
    void sendData(final Stream stream, final byte[] b, int off, int len, final boolean endStream) throws IOException {
        do {
            final int n = take(stream, Math.min(len, context.maxChunkLength), false);
            if (n < 0) {
                throw new IOException("the stream is closed");
            }
            final ByteBuffer frame = ByteBuffer.allocate(9 + n);
            new FrameWriter().writeData(frame, endStream && n == len, stream.id, b, off, off + n);
            if (stream.events != null) {
                stream.events.logData(stream.id, endStream && n == len, n);
            }
            send(frame);
            off += n;
            len -= n;
        } while (len > 0);
    }

    /**
     * Takes up to n bytes of the connection's and the stream's send windows (all n when whole),
     * waiting while they hold less; the count taken, or -1 when the stream is gone.
     */
    private synchronized int take(final Stream stream, final int n, final boolean whole) {
        final int need = whole ? n : Math.min(n, 1);
        while (stream != null && (sendWindow < need || stream.window < need) && !closing && !stream.reset) {
            try {
                wait();
            } catch (final InterruptedException e) {
                return -1;
            }
        }
        if (stream == null || closing || stream.reset) {
            return -1;
        }
        final int taken = Math.max(0, Math.min(n, Math.min(sendWindow, stream.window)));
        sendWindow -= taken;
        stream.window -= taken;
        return taken;
    }

    private void windowUpdate(final int id, final int increment) throws IOException {
        final ByteBuffer b = ByteBuffer.allocate(13);
        new WindowUpdateWriter().writeFrame(b, id, increment);
        if (server.logger.getSink() != null) {
            server.logger.logSendingFrame(contextId, server.formatter.formatWindowUpdate(0, id, increment));
        }
        send(b);
    }

    /** RST_STREAM for a stream, unless it is reset already; its writers stop. */
    private void reset(final Stream stream, final int error) {
        if (!stream.reset) {
            reset(stream.id, error);
            synchronized (this) {
                stream.reset = true;
                notifyAll();
            }
        }
    }

    private void reset(final int id, final int error) {
        final ByteBuffer b = ByteBuffer.allocate(13);
        new Int32FrameWriter().writeRstStream(b, id, error);
        if (server.logger.getSink() != null) {
            server.logger.logSendingFrame(contextId, server.formatter.formatRstStream(id, error));
        }
        try {
            send(b);
        } catch (final IOException e) {
            // the connection is gone
        }
    }

    /** Writes the frames in b (filled, not flipped) through the element in front of the socket. */
    private void send(final ByteBuffer b) throws IOException {
        b.flip();
        if (codec.writeBuffer(b) < 0) {
            throw new IOException("the connection is closed");
        }
    }

    /** Wakes the writers, sends GOAWAY with the last stream and the error, tells the listeners and closes the socket. */
    private void close(final int error) {
        synchronized (this) {
            closing = true;
            for (final Stream s : streams.values()) {
                if (s.frames != null) {
                    s.frames.add(new Data(0, null));
                }
            }
            notifyAll();
        }
        context.lastStreamId = lastStreamId;
        context.errorCode = error;
        connection.destroy();
        element.close();
        server.connections.remove(connection);
    }
}

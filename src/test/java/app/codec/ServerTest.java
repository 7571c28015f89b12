package app.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import qhs.sys.StaticName;
import java.util.stream.Collectors;
import java.util.TreeMap;
import java.util.Map;
import java.util.HexFormat;
import java.util.Arrays;
import java.util.Collections;
import java.nio.ByteBuffer;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import java.util.ArrayList;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import qhs.testsupport.BehindChecksServer;
import qhs.testsupport.EchoModule;
import qhs.testsupport.RecordingDebugOutputer;
import qhs.testsupport.FormModule;
import qhs.testsupport.PathRewriter;
import qhs.testsupport.RecordingRetriever;
import qhs.testsupport.RecordingSink;

/** The whole HTTP/1.1 server on loopback, started behind the checks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerTest {

    @TempDir
    static Path root;
    static int port;
    static int shutdownPort;
    static Thread serverThread;
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        port = freePort();
        shutdownPort = freePort();
        Files.createDirectories(root.resolve("www"));
        Files.createDirectories(root.resolve("lib"));
        Files.write(root.resolve("www/a.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        config(root, "\"" + FormModule.class.getName() + "\", \"" + FormModule.Other.class.getName() + "\"");
        final String dir = root.toString() + "/";
        final ServerConfig config = ServerConfig.read(dir, dir, new DialogMessageSink());
        server = new BehindChecksServer(config, new DialogMessageSink(), true);
        serverThread = new Thread(server::run);
        serverThread.start();
        for (int i = 0; i < 100 && !open(port); i++) {
            Thread.sleep(50);
        }
    }

    /** Writes qhs.conf into dir with these HTTPServiceModules. */
    private static void config(final Path dir, final String modules) throws Exception {
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest("pw\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("qhs.conf"), ("Address = \"127.0.0.1\"; Port = \"" + port + "\";"
                + "PluginFolder = \"lib\"; FileRetriever = \"" + RecordingRetriever.class.getName() + "\";"
                + "FileRetrieverCommand = \"" + root.resolve("www") + "\"; RequestMaxTimes = \"3\";"
                + "ErrorResponseCreater = \"example.PlainErrorPage\"; SleepMaxTime = \"500\";"
                + "DebugOutputer = \"" + RecordingDebugOutputer.class.getName() + "\"; ShutdownPort = \"" + shutdownPort + "\";"
                + "ShutdownPassword = \"" + Sha256Digest.toHex(hash) + "\"; HTTPServiceModules = [" + modules + "];"
                + "URLRewriter = \"" + PathRewriter.class.getName() + "\"; WSServiceModule = \"" + EchoModule.class.getName()
                + "\"").getBytes(StandardCharsets.UTF_8));
    }

    @AfterAll
    static void stop() throws Exception {
        if (serverThread.isAlive()) {
            shutdownWith("pw\n");
            serverThread.join(5000);
        }
    }

    @Test
    void fileTwiceOnOneConnectionThenTheLimitCloses() throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            final String get = "GET /a.txt HTTP/1.1\r\nHost: x\r\n\r\n";
            // pipelined: the third request reaches the limit of three
            s.getOutputStream().write((get + get + get).getBytes(StandardCharsets.ISO_8859_1));
            final String all = readAll(s.getInputStream());
            assertEquals(3, all.split("HTTP/1.1 200 ", -1).length - 1, all);
            assertTrue(all.contains("content-length: 5\r\n") && all.contains("last-modified: ") && all.contains("content-type: text/plain\r\n")
                    && all.contains("date: ") && all.endsWith("connection: close\r\n\r\nhello"), all);
        }
    }

    @Test
    void missingFileGivesTheErrorPageAndConditionalGetGives304() throws Exception {
        final String request = "GET /none HTTP/1.1\r\nConnection: close\r\n\r\n";
        final String configured = exchange(request);
        assertTrue(configured.startsWith("HTTP/1.1 404 ") && configured.endsWith("qhs: 404 Not Found: /none\n"), configured);
        server.errorHandler.setResponder(null);
        final String missing = exchange(request);
        assertTrue(missing.startsWith("HTTP/1.1 404 ") && missing.contains("<h1>404 Not Found: /none</h1>"), missing);
        final String since = exchange("GET /a.txt HTTP/1.1\r\nIf-Modified-Since: Fri, 31 Dec 2100 23:59:59 GMT\r\n"
                + "Connection: close\r\n\r\n");
        assertTrue(since.startsWith("HTTP/1.1 304 ") && since.endsWith("\r\n\r\n"), since);
        assertTrue(exchange("GET /a%zz HTTP/1.1\r\nConnection: close\r\n\r\n").startsWith("HTTP/1.1 400 "));
        assertTrue(exchange("GET /fail HTTP/1.1\r\nConnection: close\r\n\r\n").contains("500 Internal Server Error"));
        assertTrue(get("/form/fail").contains("500 Internal Server Error: java.lang.IllegalStateException: module failed"));
    }

    @Test
    void moduleAnswersWithItsQueryOrItsUrlencodedOrMultipartBody() throws Exception {
        final String query = get("/form/x?a=1&b=%41");
        assertTrue(query.startsWith("HTTP/1.1 201 ") && query.contains("x-module: form\r\n") && query.endsWith("\r\n\r\na=1;b=A;"), query);
        assertTrue(post("/form", "application/x-www-form-urlencoded", "c=3&d=%2B").endsWith("\r\n\r\nc=3;d=+;"));
        final String multipart = "--XyZ12\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\nx\r\n--XyZ12\r\n"
                + "Content-Disposition: form-data; name=\"g\"; filename=\"g.txt\"\r\n\r\nyz\r\n--XyZ12--\r\n";
        assertTrue(post("/form/m", "multipart/form-data; boundary=XyZ12", multipart).endsWith("\r\n\r\nx;yz;"));
    }

    @Test
    void rewriterMapsOnePathOntoAFileAndOneOntoAModuleAndAppendsItsHeader() throws Exception {
        final String file = get("/home");
        assertTrue(file.startsWith("HTTP/1.1 200 ") && file.contains("x-rewriter: on\r\n") && file.endsWith("hello"), file);
        final String module = get("/m?q=1");
        assertTrue(module.contains("x-rewriter: on\r\n") && module.endsWith("\r\n\r\nq=1;"), module);
    }

    @Test
    void moduleCallsOtherPluginsThroughTheInvoker() throws Exception {
        // IDs in load order: the retriever 0, the error page 1, the modules 2 and 3, the rewriter 4, the debug outputer 5,
        // the WebSocket module 6
        assertTrue(get("/form/call?3.update").endsWith("\r\n\r\nother got hi"));
        assertTrue(get("/form/call?4.update").endsWith("\r\n\r\nrewriter got hi"));
        assertTrue(get("/form/call?3.nope").contains("error: java.lang.NoSuchMethodException"));
        assertTrue(get("/form/call?6.update").endsWith("\r\n\r\necho hi"));
        assertTrue(get("/form/call?7.update").contains("error: java.lang.IllegalArgumentException"));
    }

    @Test
    void twoModulesWithOneIdOrANonModuleEndTheStart() throws Exception {
        final Path dir = Files.createDirectories(root.resolve("dup"));
        Files.createDirectories(dir.resolve("lib"));
        final String name = "\"" + FormModule.class.getName() + "\"";
        config(dir, name + ", " + name);
        final RecordingSink sink = new RecordingSink();
        FormModule.cleared.clear();
        new BehindChecksServer(ServerConfig.read(dir + "/", dir + "/", sink), sink, true).run();
        assertEquals(1, sink.messages.size());
        assertEquals(List.of("form"), FormModule.cleared);
        // a class that is no HTTPServiceModule is reported with its key
        config(dir, "\"" + PathRewriter.class.getName() + "\"");
        new BehindChecksServer(ServerConfig.read(dir + "/", dir + "/", sink), sink, true).run();
        assertTrue(sink.messages.get(1).contains("HTTPServiceModules：类“" + PathRewriter.class.getName()), sink.messages.get(1));
    }

    @Test
    void chunkedRequestBodyIsReadWholeAndIdleConnectionCloses() throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            final OutputStream out = s.getOutputStream();
            out.write(("GET /a.txt HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n"
                    + "3;x=y\r\nabc\r\n2\r\nde\r\n0\r\nTrailer: t\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            final long start = System.currentTimeMillis();
            final String reply = readAll(s.getInputStream());
            assertArrayEquals("abcde".getBytes(StandardCharsets.ISO_8859_1), RecordingRetriever.lastBody);
            assertTrue(reply.endsWith("hello") && !reply.contains("connection: close"), reply);
            // the connection was kept, then closed after the idle time
            assertTrue(System.currentTimeMillis() - start >= 400);
        }
    }

    @Test
    void debugOutputerGetsTheRequestThenTheResponse() throws Exception {
        final List<String> records = RecordingDebugOutputer.records;
        int from = records.size();
        final String request = "GET /a.txt HTTP/1.1\r\nHost: d\r\nConnection: close\r\n\r\n";
        final String reply = exchange(request);
        final List<String> got = records.subList(from, records.size());
        final String id = got.get(0).split(" ")[1];
        assertEquals(List.of("request " + id + " " + request,
                "response " + id + " " + reply.substring(0, reply.indexOf("\r\n\r\n") + 4)), got);
        assertEquals("initialize", records.get(0));
        // h2c: stream 1 adds ":path: /a.txt" to the request table, stream 3 takes it from there
        from = records.size();
        try (Socket s = new Socket("127.0.0.1", port)) {
            final DataOutputStream out = new DataOutputStream(s.getOutputStream());
            final DataInputStream in = new DataInputStream(s.getInputStream());
            out.write(Http2Connection.PREFACE);
            frame(out, 4, 0, 0, new byte[0]);
            for (final String block : new String[] { "828644062f612e747874", "8286be" }) {
                frame(out, 1, 5, block.length() > 6 ? 1 : 3, HexFormat.of().parseHex(block));
                int head, flags;
                do {
                    head = in.readInt();
                    flags = in.readByte();
                    in.skipNBytes(4 + (head >>> 8));
                } while ((head & 0xff) != 0 || (flags & 1) == 0);
            }
            frame(out, 7, 0, 0, new byte[8]);
            readFrames(s);
        }
        final List<String> ids = new ArrayList<>();
        final List<String> h2 = records.subList(from, records.size()).stream().map(r -> {
            final String[] p = r.split(" ", 3);
            ids.add(p[1]);
            if (!p[2].startsWith("{")) {
                return p[0] + " " + p[2].lines().findFirst().get();
            }
            final JsonObject o = JsonParser.parseString(p[2]).getAsJsonObject();
            return p[0] + " " + (o.has("frameType") ? o.get("frameType").getAsString() + " " + o.get("streamIdentifier")
                    + " " + o.get("frameFlags").getAsString() : o.get("headerCount") + " " + o.get("headers"));
        }).collect(Collectors.toList());
        final List<String> stream = List.of("requestTable 1 {\"0\":\":path:/a.txt\"}", "request :method: GET",
                "response :status: 200", "sending HEADERS # END_HEADERS", "responseTable 0 null", "sending DATA # ",
                "sending DATA # END_STREAM");
        final List<String> expected = new ArrayList<>(List.of("sending SETTINGS 0 ", "received SETTINGS 0 ",
                "sending SETTINGS 0 ACK", "received HEADERS 1 END_HEADERS, END_STREAM"));
        stream.forEach(e -> expected.add(e.replace("#", "1")));
        expected.add("received HEADERS 3 END_HEADERS, END_STREAM");
        stream.forEach(e -> expected.add(e.replace("#", "3")));
        expected.addAll(List.of("received GOAWAY 0 ", "sending GOAWAY 0 "));
        assertEquals(expected, h2);
        assertEquals(1, ids.stream().distinct().count());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void shutdownPasswordStopsTheServer() throws Exception {
        assertTrue(shutdownWith("wrong\n").contains("9"));
        assertTrue(serverThread.isAlive());
        shutdownWith("pw\n");
        serverThread.join(5000);
        assertFalse(serverThread.isAlive());
        assertFalse(open(port));
        assertTrue(EchoModule.seen.toString().endsWith("clear"));
        assertEquals("finish", RecordingDebugOutputer.records.get(RecordingDebugOutputer.records.size() - 1));
        assertTrue(FormModule.cleared.contains("other"));
    }

    private static String shutdownWith(final String line) throws Exception {
        try (Socket s = new Socket("127.0.0.1", shutdownPort)) {
            s.getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
            return readAll(s.getInputStream());
        }
    }

    private static String get(final String target) throws Exception {
        return exchange("GET " + target + " HTTP/1.1\r\nConnection: close\r\n\r\n");
    }

    private static String post(final String target, final String type, final String body) throws Exception {
        return exchange("POST " + target + " HTTP/1.1\r\nConnection: close\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
    }

    private static String exchange(final String request) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            return readAll(s.getInputStream());
        }
    }

    static String readAll(final InputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static boolean open(final int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private static void frame(final DataOutputStream out, final int type, final int flags, final int stream, final byte[] p)
            throws Exception {
        out.writeInt(p.length << 8 | type);
        out.writeByte(flags);
        out.writeInt(stream);
        out.write(p);
    }

    private static byte[] block(final String method, final String path) {
        final Http2Connection.HeaderBlock b = new Http2Connection.HeaderBlock();
        b.add(StaticName.method, method);
        b.add(StaticName.scheme, "http");
        b.add(StaticName.path, path);
        b.add(StaticName.content_type, "application/x-www-form-urlencoded");
        return Arrays.copyOf(b.out, b.length);
    }

    /** Reads frames until GOAWAY or the end, answering DATA with WINDOW_UPDATE; returns each stream's status and body, and the GOAWAY. */
    private static Map<Integer, String> readFrames(final Socket s) throws Exception {
        final DataInputStream in = new DataInputStream(s.getInputStream());
        final DataOutputStream out = new DataOutputStream(s.getOutputStream());
        final HpackDecoder decoder = new HpackDecoder(4096);
        final Map<Integer, String> streams = new TreeMap<>();
        while (true) {
            final int head;
            try {
                head = in.readInt();
            } catch (final EOFException e) {
                return streams; // the connection has ended, after its last GOAWAY
            }
            final int flags = in.readByte(), id = in.readInt();
            final byte[] p = in.readNBytes(head >>> 8);
            if ((head & 0xff) == 1 || (head & 0xff) == 5) {
                final int from = (head & 0xff) == 5 ? 4 : 0;
                final String fields = decoder.decode(p, from, p.length).stream()
                        .map(f -> new String(f.getName()) + "=" + new String(f.getValue())).collect(Collectors.joining(","));
                streams.merge((head & 0xff) == 5 ? ByteBuffer.wrap(p).getInt() : id, fields + " ", String::concat);
            } else if ((head & 0xff) == 0 && p.length > 0) {
                streams.merge(id, new String(p, StandardCharsets.ISO_8859_1), String::concat);
                frame(out, 8, 0, 0, ByteBuffer.allocate(4).putInt(p.length).array());
                frame(out, 8, 0, id, ByteBuffer.allocate(4).putInt(p.length).array());
            } else if ((head & 0xff) == 3) {
                streams.merge(id, "RST " + ByteBuffer.wrap(p).getInt(), String::concat);
            } else if ((head & 0xff) == 7) {
                streams.put(0, "GOAWAY " + ByteBuffer.wrap(p).getInt() + " " + ByteBuffer.wrap(p).getInt(4));
            }
        }
    }

    @Test
    void h2cServesAFileAModuleABigBodyEachWayAndAPushOnOneConnection() throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            final DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.write(Http2Connection.PREFACE);
            frame(out, 4, 0, 0, new byte[0]);
            frame(out, 1, 5, 1, block("GET", "/a.txt"));
            frame(out, 1, 5, 3, block("GET", "/form/push"));
            frame(out, 1, 4, 5, block("POST", "/form"));
            frame(out, 1, 4, 7, block("POST", "/form")); // past the request limit of three: refused, its DATA too
            frame(out, 0, 1, 7, new byte[] { 'x' });
            final byte[] body = String.join("&", Collections.nCopies(5385, "a=xxxxxxxxxx")).getBytes(StandardCharsets.ISO_8859_1);
            for (int i = 0; i < body.length; i += 14000) {
                frame(out, 0, i + 14000 >= body.length ? 1 : 0, 5, Arrays.copyOfRange(body, i, Math.min(i + 14000, body.length)));
            }
            final Map<Integer, String> streams = readFrames(s);
            final String big = streams.remove(5);
            assertEquals("{0=GOAWAY 5 0, 1=:status=200,date=D,x-rewriter=on,last-modified=D,content-type=text/plain,content-length=5 hello, "
                    + "2=:method=GET,:scheme=http,:path=/form/pushed :status=200,date=D,x-rewriter=on true pushed, "
                    + "3=:status=201,date=D,x-rewriter=on,x-module=form PUSHED, 7=RST 7RST 5}", streams.toString().replaceAll("=\\w{3}, [^,]* GMT", "=D"));
            assertTrue(big.startsWith(":status=201") && big.endsWith(",x-module=form " + "a=xxxxxxxxxx;".repeat(5385)), big.substring(0, 80));
        }
    }

    /** A client's WebSocket frame (RFC 6455): FIN and opcode, the masked length, the key 1, 2, 3, 4, the masked payload. */
    private static byte[] masked(final int opcode, final byte[] payload) {
        final ByteBuffer b = ByteBuffer.allocate(payload.length + 14).put((byte) (0x80 | opcode));
        if (payload.length < 126) {
            b.put((byte) (0x80 | payload.length));
        } else {
            b.put((byte) 0xff).putLong(payload.length);
        }
        b.put(new byte[] { 1, 2, 3, 4 });
        for (int i = 0; i < payload.length; i++) {
            b.put((byte) (payload[i] ^ (i % 4 + 1)));
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    @Test
    void webSocketStreamEchoesTextAndABigBinaryAnswersPingEchoesCloseAndConnectWithoutProtocolIsRefused() throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            final DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.write(Http2Connection.PREFACE);
            frame(out, 4, 0, 0, new byte[0]);
            final Http2Connection.HeaderBlock connect = new Http2Connection.HeaderBlock();
            connect.add(StaticName.method, "CONNECT");
            connect.add(":protocol", "websocket");
            connect.add(StaticName.scheme, "http");
            connect.add(StaticName.path, "/chat");
            frame(out, 1, 4, 1, Arrays.copyOf(connect.out, connect.length));
            frame(out, 1, 4, 3, block("CONNECT", "/chat"));
            final byte[] big = new byte[70000];
            Arrays.fill(big, (byte) 7);
            final ByteArrayOutputStream messages = new ByteArrayOutputStream();
            messages.writeBytes(masked(1, "hello".getBytes(StandardCharsets.ISO_8859_1)));
            messages.writeBytes(masked(2, big));
            messages.writeBytes(masked(9, "p".getBytes(StandardCharsets.ISO_8859_1)));
            messages.writeBytes(masked(8, new byte[0]));
            final byte[] all = messages.toByteArray();
            for (int i = 0; i < all.length; i += 16384) {
                frame(out, 0, 0, 1, Arrays.copyOfRange(all, i, Math.min(i + 16384, all.length)));
            }
            frame(out, 0, 1, 1, new byte[0]);
            final Map<Integer, String> streams = readFrames(s);
            assertEquals(":status=200,date=D \u0081\u0005hello\u0082\u007f\0\0\0\0\0\u0001\u0011\u0070" + "\u0007".repeat(70000)
                    + "\u008a\u0001p\u0088\0", streams.get(1).replaceAll("=\\w{3}, [^,]* GMT", "=D"));
            assertTrue(streams.get(3).startsWith(":status=405,") && streams.get(3).contains(",allow=GET, HEAD"), streams.get(3));
            assertTrue(EchoModule.seen.toString().contains("new /chat close "), EchoModule.seen.toString());
        }
    }

    @Test
    void h2ErrorsEndTheConnectionWithGoaway() throws Exception {
        // a bad header block, a frame over MAX_FRAME_SIZE, DATA on an idle stream, an uppercase field name
        final String[][] cases = { { "000001010500000001" + "80", "{0=GOAWAY 0 9}" }, { "004001000500000001", "{0=GOAWAY 0 6}" },
                { "000001000000000005" + "61", "{0=GOAWAY 0 1}" },
                { "00000b010500000001" + "828486" + "0004582d5570" + "0131", "{0=GOAWAY 1 0, 1=RST 1}" } };
        for (final String[] bad : cases) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                s.getOutputStream().write(Http2Connection.PREFACE);
                s.getOutputStream().write(HexFormat.of().parseHex(bad[0]));
                assertEquals(bad[1], readFrames(s).toString());
            }
        }
    }
}

/*
 * Starts the server with a plain port and a TLS port on loopback, using a PKCS12 key store that
 * keytool generates in the temporary folder. It checks that one TLS connection serves two
 * pipelined requests after ALPN picks http/1.1, that an HTTP/2 client gets h2 by ALPN, and that
 * the plain port still answers beside it. The server runs on its own thread until its status is
 * set to exiting, after which neither port may accept. A second test shows that a key file that
 * cannot be opened ends the start with one sink message naming that file.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import qhs.testsupport.BehindChecksServer;
import qhs.testsupport.RecordingRetriever;
import qhs.testsupport.RecordingSink;

/** HTTPS beside HTTP on loopback, behind the checks, with a key store made by keytool. */
class HttpsTest {

    /**
     * JUnit gives each test method a fresh folder, so keyStore generates the store once per test
     * and later calls in the same test reuse it.
     */
    @TempDir
    Path root;
    /**
     * Collects the messages reported while reading the configuration and starting; the
     * failing-start test counts them.
     */
    final RecordingSink sink = new RecordingSink();

    @Test
    void fileTwiceOverOneTlsConnectionAndPlainBeside() throws Exception {
        final Path store = keyStore("secret");
        final int port = ServerTest.freePort();
        final int sslPort = ServerTest.freePort();
        final Server server = server(port, sslPort, "[\"" + store + "\"]", "[\"secret\"]");
        final Thread thread = new Thread(server::run);
        thread.start();
        // Polls up to 100 times, 50 ms apart (about five seconds), until the TLS port accepts;
        // without it the client could connect before the server has bound.
        for (int i = 0; i < 100 && !ServerTest.open(sslPort); i++) {
            Thread.sleep(50);
        }
        // The client trusts the same store the server serves from, so the self-signed certificate
        // is accepted without any authority.
        final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStore.getInstance(store.toFile(), "secret".toCharArray()));
        final SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate of its own.
        context.init(null, trust.getTrustManagers(), null);
        try (SSLSocket s = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", sslPort)) {
            final SSLParameters parameters = s.getSSLParameters();
            // Only http/1.1 is offered by ALPN, so the server must answer this socket in HTTP/1.1;
            // the protocol it picked is asserted after reading.
            parameters.setApplicationProtocols(new String[] { "http/1.1" });
            s.setSSLParameters(parameters);
            final OutputStream out = s.getOutputStream();
            // two records: the second is read with the first and must not wait for the idle time
            out.write("GET /a.txt HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            // Only the second request asks to close, so the server closes after the second answer
            // and readAll reaches the end of the stream.
            out.write("GET /a.txt HTTP/1.1\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            final String all = ServerTest.readAll(s.getInputStream());
            assertEquals("http/1.1", s.getApplicationProtocol());
            // Splitting with limit -1 gives one more piece than there are status lines, so
            // subtracting one counts the 200 answers, here 2.
            assertEquals(2, all.split("HTTP/1.1 200 ", -1).length - 1, all);
            // The last answer carries the lowercase connection header and the body "hello";
            // lastSsl is the retriever's record of whether its last request came over TLS.
            assertTrue(all.endsWith("connection: close\r\n\r\nhello") && RecordingRetriever.lastSsl, all);
        }
        // h2 by ALPN
        final HttpResponse<String> h2 = HttpClient.newBuilder().sslContext(context).build().send(
                HttpRequest.newBuilder(URI.create("https://localhost:" + sslPort + "/a.txt")).build(), BodyHandlers.ofString());
        // The same trusting context is reused; HTTP_2 as the version shows the server chose h2
        // when the client offered it.
        assertEquals(HttpClient.Version.HTTP_2 + " 200 hello", h2.version() + " " + h2.statusCode() + " " + h2.body());
        // HTTP/1.0 without keep-alive makes the server close after one answer, so readAll returns.
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.getOutputStream().write("GET /a.txt HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            assertTrue(ServerTest.readAll(s.getInputStream()).endsWith("hello"));
            assertFalse(RecordingRetriever.lastSsl);
        }
        // setExiting asks the run loop to stop, join waits up to five seconds, and then both ports
        // must refuse connections.
        server.status.setExiting();
        thread.join(5000);
        assertFalse(ServerTest.open(sslPort) || ServerTest.open(port));
    }

    @Test
    void keyFilesThatCannotBeOpenedEndTheStart() throws Exception {
        // The store exists and its password is known; the three starts below each differ from a
        // working setup in only one value.
        final Path store = keyStore("secret");
        final String missing = root.resolve("none.p12").toString();
        // run returns instead of serving, because the key file cannot be opened with this
        // password, and the failure goes to the sink.
        server(ServerTest.freePort(), ServerTest.freePort(), "[\"" + store + "\"]", "[\"wrong\"]").run();
        server(ServerTest.freePort(), ServerTest.freePort(), "[\"" + missing + "\"]", "[\"secret\"]").run();
        // an empty password is asked on the console, and a test has none
        server(ServerTest.freePort(), ServerTest.freePort(), "[\"" + store + "\"]", "[\"\"]").run();
        // Exactly one message per failed start, in call order; each must contain the path of the
        // file that failed.
        assertEquals(3, sink.messages.size(), sink.messages.toString());
        assertTrue(sink.messages.get(0).contains(store.toString()) && sink.messages.get(1).contains(missing)
                && sink.messages.get(2).contains(store.toString()), sink.messages.toString());
    }

    /**
     * Runs the JDK's own keytool from java.home to make an EC key pair with alias qhs and subject
     * CN=localhost; if the file already exists it is returned as is, so the password only matters
     * on the first call of a test.
     */
    private Path keyStore(final String password) throws Exception {
        final Path store = root.resolve("ks.p12");
        if (!Files.exists(store)) {
            final Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "qhs", "-keyalg", "EC", "-dname", "CN=localhost", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", password).inheritIO().start();
            // inheritIO sends keytool's output to the test log; a nonzero exit code fails the test
            // before any server starts.
            assertEquals(0, p.waitFor());
        }
        return store;
    }

    /**
     * Writes www/a.txt and a qhs.conf whose KeyFiles and KeyFilePasswords are the given bracketed
     * array texts; RequestMaxTimes of 9 stays above the two requests sent on one TLS connection,
     * and the shutdown port is another free port.
     */
    private Server server(final int port, final int sslPort, final String keyFiles, final String passwords)
            throws Exception {
        Files.createDirectories(root.resolve("www"));
        Files.write(root.resolve("www/a.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(root.resolve("qhs.conf"), ("Address = \"127.0.0.1\"; Port = \"" + port + "\"; SSLPort = \"" + sslPort
                + "\"; KeyFiles = " + keyFiles + "; KeyFilePasswords = " + passwords + "; PluginFolder = \"www\";"
                + "FileRetriever = \"" + RecordingRetriever.class.getName() + "\"; FileRetrieverCommand = \""
                + root.resolve("www") + "\"; RequestMaxTimes = \"9\"; SleepMaxTime = \"5000\"; ShutdownPort = \""
                + ServerTest.freePort() + "\"; ShutdownPassword = \"" + "0".repeat(64) + "\"").getBytes(StandardCharsets.UTF_8));
        // The configuration folder and the base folder are both the temporary root, given with a
        // trailing slash.
        final String dir = root + "/";
        return new BehindChecksServer(ServerConfig.read(dir, dir, sink), sink, true);
    }
}

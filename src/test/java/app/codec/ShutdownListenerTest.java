/*
 * Drives a ShutdownListener over real loopback connections on a port found free when the test
 * instance is built. Each attempt opens a new connection, sends one password line and polls the
 * listener from the test thread until it reports shutdown or sets a result code of 1020 or more.
 * The listener checks lines against a SHA-256 digest of the password plus a newline. Shutdown is
 * read back two ways: the stopped flag that attempt updates and the shared ServerStatus. close is
 * called on the listener after each test.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import qhs.interfaces.ServerStatus;

class ShutdownListenerTest {

    /**
     * Port 0 lets the system choose a port, and try-with-resources closes the probe socket so the
     * listener can bind that number later.
     */
    private final int port = freePort();
    /**
     * Holds the last value returned by pollShutdown in attempt; tests read it after each call.
     */
    private boolean stopped;
    private ShutdownListener listener;

    /**
     * Handed to the listener through setStatus; its isServerExiting flag is the second sign of
     * shutdown that the tests check.
     */
    private final ServerStatus status = new ServerState(null);

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The listener is given a digest, not plain text, so the tests hash the expected line
     * themselves, trailing newline included.
     */
    private static byte[] sha256(final String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The reply as the client reads it: the listener encodes it in the default charset. */
    private static String sent(final String s) {
        return new String(s.getBytes());
    }

    /** Sends one line on a new connection, polls the listener until it has answered, returns the reply. */
    private String attempt(final String line) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            final OutputStream out = socket.getOutputStream();
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The listener is polled from this thread rather than running on its own, at most 1000
            // rounds of 5 ms (about five seconds) before the reply is read anyway.
            for (int i = 0; i < 1000; i++) {
                stopped = listener.pollShutdown();
                // In both tests a finished answer shows up as 1020 or above: 1040 after a wrong
                // password and 1020 during the lock-out.
                if (stopped || listener.getResultCode() >= 1020) {
                    break;
                }
                Thread.sleep(5);
            }
            // readAllBytes returns only at end of stream, so this waits until the listener's side
            // of the connection is closed.
            return new String(socket.getInputStream().readAllBytes());
        }
    }

    @AfterEach
    void close() {
        listener.close();
    }

    @Test
    void rightPasswordLineStopsTheServer() throws Throwable {
        listener = new ShutdownListener(port, sha256("secret\n"));
        listener.setStatus(status);
        listener.open();

        assertEquals(sent("密码错误，还有9次终止qhs运行的机会。"), attempt("wrong\n"));
        // A wrong line uses up one attempt and stops nothing.
        assertFalse(stopped || status.isServerExiting());

        // "\r\n", "\n" and no line end all hash as the password followed by "\n".
        assertEquals(sent("密码正确，正在终止qhs的运行..."), attempt("secret\r\n"));
        assertTrue(stopped && status.isServerExiting());
        // A line with no line end is accepted too, even after the server is already exiting.
        assertTrue(attempt("secret").startsWith(sent("密码正确")));
    }

    @Test
    void wrongPasswordsCountDownToTheLockOut() throws Throwable {
        // The last argument allows two wrong attempts, so the replies count down to 1 and then 0.
        listener = new ShutdownListener(port, sha256("secret\n"), new TimestampTracker(),
                new TimestampTracker(), 2);
        listener.setStatus(status);
        listener.open();

        assertEquals(sent("密码错误，还有1次终止qhs运行的机会。"), attempt("a\n"));
        assertEquals(1040, listener.getResultCode());
        assertEquals(sent("密码错误，还有0次终止qhs运行的机会。"), attempt("b\n"));

        // Locked out: even the right password is refused, with the wait left.
        final String reply = attempt("secret\n");
        // Only the prefix is compared; the full reply becomes the failure message.
        assertTrue(reply.startsWith(sent("尝试终止qhs运行的次数太多，需要经过17分")), reply);
        // The refusal is reported as 1020 and leaves the server running.
        assertEquals(1020, listener.getResultCode());
        assertFalse(stopped || status.isServerExiting());
    }
}

/*
 * Runs a ThreadRunner's accept loop against a real loopback ServerSocketChannel and follows its
 * thread through start, one served connection and stop. The runner comes from BehindChecks.create.
 * It is configured with a ServerStatus, an AwaitCompletion and a task that accepts one connection,
 * closes it at once and counts the accept.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import app.codec.api.WorkerThread2;
import qhs.interfaces.ServerStatus;
import qhs.testsupport.BehindChecks;

class ThreadRunnerTest {

    private final ServerStatus running = new ServerState(null);

    @Test
    void acceptThreadRunsUntilStopped() throws Exception {
        try (ServerSocketChannel server = ServerSocketChannel.open()) {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            final AtomicInteger accepted = new AtomicInteger();
            final ThreadRunner runner = BehindChecks.create(ThreadRunner.class);
            runner.configure(running, new AwaitCompletion(), () -> {
                // Closing the accepted channel right away is what gives the client end of stream
                // below.
                server.accept().close();
                accepted.incrementAndGet();
            });

            // The worker comes back only once its thread runs the accept loop.
            final WorkerThread2 worker = runner.startThread(null);
            assertTrue(worker.isAlive());
            assertFalse(worker.getCurrentTask().isIdle());
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), server.socket().getLocalPort())) {
                // A read of -1 shows the loop accepted the connection and closed it.
                assertEquals(-1, client.getInputStream().read());
            }

            // Stopping it interrupts the blocked accept, which ends the thread.
            runner.stopThread(worker);
            assertFalse(worker.isAlive());
            // At least one accept ran, and the worker's task reports idle once the thread has
            // ended.
            assertTrue(accepted.get() >= 1 && worker.getCurrentTask().isIdle());
        }
    }
}

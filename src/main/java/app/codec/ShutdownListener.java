/*
 * Listens on a loopback TCP port for one client at a time that sends a shutdown password, and
 * reports when the right one arrives. open() sets up the non-blocking server channel, selector and
 * SHA-256 digest. pollShutdown() or pollClients() must then be called repeatedly; each call makes
 * progress without blocking. On each read event the client's message is hashed, compared with the
 * stored hash and answered, and then the connection is closed. Wrong passwords count toward
 * maxFailures; after that, clients only get a wait message until the lockout ends.
 */
package app.codec;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;

import qhs.interfaces.ServerStatus;
import qhs.api.Clock;
import app.codec.api.ServerLifecycle;

public class ShutdownListener implements ServerLifecycle {
    private final Clock clock;
    private final byte[] passwordHash;
    private final int port;
    private final int maxFailures;
    private int resultCode;
    private final ConsumingIterator keys = new ConsumingIterator<>();
    /**
     * Wrong attempts since the last reset; once this reaches maxFailures, reads are refused until
     * the lockout ends.
     */
    private int failCount = 0;
    private MessageDigest digest = null;
    private Selector selector = null;
    private final Clock failClock;
    /**
     * One reusable buffer serves both reading and replying; a single read takes at most 1024
     * bytes, so only that much of a message is hashed.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(1024);
    /**
     * The single connected client, or null when there is none; while it is set, further
     * connections are refused.
     */
    private SocketChannel client = null;
    /**
     * Time of the latest failure, taken from failClock; the lockout ends once clock's time is
     * 1080000 ms past it.
     */
    private long lockoutStart = 0L;
    private ServerSocketChannel serverChannel = null;
    private ServerStatus status = null;
    public Clock getClock() {
        return clock;
    }
    /*
     * Returns true once a client has sent the correct password.
     */
    public boolean pollClients() {
        // resultCode reports why the last poll returned false. 1000 means not started, 1010
        // nothing ready, 1015 an extra connection was refused, 1020 locked out, 1030 no data, 1040
        // wrong password, 1050 an I/O error. It stays 0 after an accept or a correct password.
        resetResultCode();
        // Also covers calls made after close(), because close() leaves the channel closed but not
        // null.
        if (serverChannel == null || !serverChannel.isOpen()) {
            resultCode = 1000;
            return false;
        }
        try {
            int count = selector.selectNow();
            // selectNow does not block; when no key is ready, the poll ends here.
            if (count <= 0) {
                resultCode = 1010;
                return false;
            }
            keys.setIterator(selector.selectedKeys().iterator());
            while (keys.hasMore()) {
                SelectionKey key = (SelectionKey) keys.takeNext();
                if (key.isAcceptable()) {
                    // Only one client is served at a time; an extra connection is accepted only so
                    // that it can be closed.
                    if (client != null) {
                        serverChannel.accept().close();
                        resultCode = 1015;
                        continue;
                    }
                    client = serverChannel.accept();
                    client.configureBlocking(false);
                    client.setOption(StandardSocketOptions.TCP_NODELAY, true);
                    // The new client is registered for reads, so its message is handled on a later
                    // poll.
                    client.register(selector, SelectionKey.OP_READ);
                } else if (key.isReadable()) {
                    try {
                        // The lockout is checked before reading, so a locked-out client's data is
                        // never read or hashed.
                        if (failCount >= maxFailures) {
                            long now = clock.getCurrentTime();
                            long diff = now - lockoutStart;
                            // Example: diff 1000000 leaves 80000 ms, which is 80 seconds and is
                            // shown as 1分20秒; diff 1030000 leaves 50 seconds, shown as 50秒.
                            if (diff >= 1080000L) {
                                failCount = 0;
                                lockoutStart = 0L;
                            } else {
                                long seconds = (1080000L - diff) / 1000L;
                                String msg;
                                if (seconds < 60) {
                                    msg = seconds + "秒";
                                } else {
                                    msg = seconds / 60 + "分" + seconds % 60 + "秒";
                                }
                                buffer.clear();
                                buffer.put(("尝试终止qhs运行的次数太多"
                                        + "，需要经过" + msg + "后再尝试。").getBytes());
                                buffer.flip();
                                client.write(buffer);
                                resultCode = 1020;
                                continue;
                            }
                        }
                        buffer.clear();
                        int bytesRead = client.read(buffer);
                        // A result of 0 or -1 means the client sent nothing or closed its side.
                        if (bytesRead <= 0) {
                            client.close();
                            client = null;
                            resultCode = 1030;
                            continue;
                        }
                        int ending;
                        // Line endings are normalised so that the hash always covers exactly one
                        // trailing newline.
                        if (2 <= bytesRead && buffer.get(bytesRead - 2) == '\r' && buffer.get(bytesRead - 1) == '\n') {
                            ending = 0;
                        } else if (1 <= bytesRead && buffer.get(bytesRead - 1) == '\n') {
                            ending = 1;
                        } else {
                            ending = 2;
                        }
                        buffer.flip();
                        // The three spare bytes leave room to add a newline when the client sent
                        // none.
                        byte[] content = new byte[bytesRead + 3];
                        buffer.get(content, 0, bytesRead);
                        // Example: "abc\r\n" is 5 bytes and case 0, so it becomes "abc\n" with
                        // hashLen 4; "abc" is 3 bytes and case 2, and it also hashes as "abc\n".
                        int hashLen = bytesRead;
                        if (ending == 0) { // 是“\r\n”，变成“\n”。
                            content[hashLen - 2] = '\n';
                            hashLen--;
                        } else if (ending == 1) { // 以“\n”结尾，什么都不用做。
                        } else // assert ending == 2。 没有任何结尾标记，添加`\n`。
                            content[hashLen++] = '\n';
                        // The digest is reset so that each attempt hashes only its own bytes.
                        digest.reset();
                        digest.update(content, 0, hashLen);
                        byte[] result = digest.digest();
                        int loopLen = result.length > passwordHash.length ? passwordHash.length : result.length;
                        boolean same = true;
                        for (int i = 0; i < loopLen; i++) {
                            if (result[i] != passwordHash[i]) {
                                same = false;
                                break;
                            }
                        }
                        buffer.clear();
                        if (same)
                            buffer.put("密码正确，正在终止qhs的运行...".getBytes());
                        else {
                            // Each failure also restarts the lockout window. Example: with
                            // maxFailures 10, the third wrong password is answered with 7
                            // remaining chances.
                            failCount++;
                            lockoutStart = failClock.getCurrentTime();
                            buffer.put(("密码错误，还有" + (maxFailures - failCount) + "次终止qhs运行的机会。")
                                    .getBytes());
                            resultCode = 1040;
                        }
                        buffer.flip();
                        client.write(buffer);
                        if (same) {
                            // On success, the rest of the selected keys are taken without being
                            // handled and true is returned; the finally block still closes the
                            // client.
                            while(keys.hasMore()){
                                keys.takeNext();
                            }
                            return same;
                        }
                    } finally {
                        // Runs after every read event, whichever path is taken, so each connection
                        // gets exactly one attempt.
                        try {
                            client.close();
                            client = null;
                        } catch (Throwable e2) {}
                    }
                } else {
                    // A key that is neither acceptable nor readable ends the current client.
                    client.close();
                    client = null;
                }
            }
            return false;
        } catch(Throwable e) {
            // Any failure during the poll is reported as 1050 instead of being thrown.
            resultCode = 1050;
            return false;
        }
    }
    public int getPort() {
        return port;
    }
    public boolean isServerClosed() {
        if (serverChannel != null)
            return !serverChannel.isOpen();
        else
            return true;
    }
    public int getMaxFailures() {
        return maxFailures;
    }
    public ShutdownListener(int port, byte[] passwordHash) {
        // Defaults to a new TimestampTracker for each clock and allows 10 failures.
        this(port, passwordHash, new TimestampTracker(), new TimestampTracker(), 10);
    }
    @Override
    public boolean pollShutdown() {
        boolean shutdown = pollClients();
        // The server status is told to exit only when a correct password arrived and setStatus was
        // called before.
        if (shutdown && status != null) {
            status.setExiting();
        }
        return shutdown;
    }
    @Override
    public void close() {
        if (serverChannel != null) {
            // Fields are closed but not nulled, so the isXxxClosed checks report true and
            // open() can reopen later. The failure count and lockout are reset.
            try {serverChannel.close();}catch(Throwable e){}
        }
        if (selector != null) {
            try {selector.close();}catch(Throwable e){}
        }
        if (client != null) {
            try {client.close();}catch(Throwable e){}
            client = null;
        }
        failCount = 0;
        lockoutStart = 0L;
    }
    public boolean isSelectorClosed() {
        if (selector != null)
            return !selector.isOpen();
        else
            return true;
    }
    @Override
    public void open() throws Throwable {
        if (serverChannel == null || !serverChannel.isOpen()) {
            try {
                serverChannel = ServerSocketChannel.open();
                serverChannel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
                // The channel binds only to the loopback address, so only local processes can
                // connect; 100 is the accept backlog.
                serverChannel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 100);
            } catch (Throwable e) {
                try {
                    serverChannel.close();
                } catch (Exception e1) {}
                serverChannel = null;
                throw new Throwable("不能把服务器套接字绑定到127.0.0.1:" + port + "。");
            }
            // A channel must be non-blocking before it can be registered with a selector, and this
            // mode is what lets pollClients use selectNow.
            serverChannel.configureBlocking(false);
            selector = Selector.open();
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
            // The digest is created only here, so pollClients can hash only after a successful
            // open().
            digest = MessageDigest.getInstance("SHA-256");
        } else {
            // Calling open() while the channel is still open is rejected.
            throw new Throwable("错误：已初始化了Shutdown功能。");
        }
    }
    /**
     * @param failClock supplies the time recorded on a failed attempt.
     */
    public ShutdownListener(int port, byte[] passwordHash, Clock clock, Clock failClock, int maxFailures) {
        this.port = port;
        // The hash is cloned on the way in, and getPasswordHash clones it on the way out, so
        // callers cannot change the stored copy.
        this.passwordHash = passwordHash.clone();
        this.clock = clock;
        this.failClock = failClock;
        this.maxFailures = maxFailures;
    }
    public SocketChannel getClient() {
        return client;
    }
    public int getResultCode() {
        return resultCode;
    }
    private void resetResultCode() {
        this.resultCode = 0;
    }
    public Clock getFailClock() {
        return failClock;
    }
    public byte[] getPasswordHash() {
        return passwordHash.clone();
    }
    @Override
    public void setStatus(ServerStatus status) {
        this.status = status;
    }
}

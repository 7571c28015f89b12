package app.codec;

import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import app.codec.api.ConnectionAcceptor;
import app.codec.api.SessionInfo;

/**
 * Accepts one connection a call and serves it on a thread of its own; with a TLS session, each
 * connection gets its own engine of that session.
 */
public class HttpAcceptor implements ConnectionAcceptor {

    private final Server server;
    private final ServerSocketChannel serverChannel;
    private final SessionInfo session;

    /** session: null for plain connections. */
    public HttpAcceptor(final Server server, final ServerSocketChannel serverChannel, final SessionInfo session) {
        this.server = server;
        this.serverChannel = serverChannel;
        this.session = session;
    }

    @Override
    public void acceptConnection() throws Throwable {
        final SocketChannel channel = serverChannel.accept();
        TlsChannel tls = null;
        if (session != null) {
            tls = new TlsChannel(session, channel);
            tls.open();
        }
        final Http1Connection connection = new Http1Connection(server, channel, tls);
        server.connections.add(connection);
        final Thread thread = new Thread(connection, "qhs-connection");
        thread.setDaemon(true);
        thread.start();
    }
}

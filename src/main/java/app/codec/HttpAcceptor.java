package app.codec;

import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import app.codec.api.ConnectionAcceptor;

/**
 * Accepts one connection a call and serves it on a thread of its own.
 */
public class HttpAcceptor implements ConnectionAcceptor {

    private final Server server;
    private final ServerSocketChannel serverChannel;

    public HttpAcceptor(final Server server, final ServerSocketChannel serverChannel) {
        this.server = server;
        this.serverChannel = serverChannel;
    }

    @Override
    public void acceptConnection() throws Throwable {
        final SocketChannel channel = serverChannel.accept();
        final Http1Connection connection = new Http1Connection(server, channel);
        server.connections.add(connection);
        final Thread thread = new Thread(connection, "qhs-connection");
        thread.setDaemon(true);
        thread.start();
    }
}

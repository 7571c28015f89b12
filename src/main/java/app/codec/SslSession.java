/*
 * Holds the state for one session that SessionInfo callers read. The key file entry and the server
 * status line come in through the constructor, and the connection store is created there. The
 * connection-context array, the request handler and the SSL context are set later through setters.
 * Setters store references without copying, and the getters return those same objects, so every
 * holder sees the same instances.
 */
package app.codec;

import javax.net.ssl.SSLContext;

import app.codec.api.KeyFileEntry;
import app.codec.api.RequestHandler;
import app.codec.api.SessionInfo;
import app.codec.api.StatusLine;

public class SslSession implements SessionInfo{
    
    private SSLContext sslContext;
    
    private final ConnectionStore connectionState;
    
    private final StatusLine serverContext;
    
    private final KeyFileEntry keyFileEntry;
    
    /**
     * Null until setEntries runs; getEntries returns this same array, not a copy.
     */
    private ConnectionContext [] entries = null;
    
    private RequestHandler handler = null;

    @Override
    public void setHandler(RequestHandler handler) {
        this.handler = handler;
    }
    
    public SslSession(KeyFileEntry keyFileEntry, StatusLine serverContext){
        connectionState = new ConnectionStore();
        // The SSL context stays null until setSslContext is called.
        sslContext = null;
        this.keyFileEntry = keyFileEntry;
        this.serverContext = serverContext;
    }

    @Override
    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    @Override
    public RequestHandler getHandler() {
        return handler;
    }

    @Override
    public void setEntries(ConnectionContext[] entries) {
        this.entries = entries;
    }

    @Override
    public ConnectionContext[] getEntries() {
        return entries;
    }

    @Override
    public SSLContext getSslContext() {
        return sslContext;
    }

    @Override
    public StatusLine getServerContext() {
        return serverContext;
    }

    @Override
    public ConnectionStore getConnectionState() {
        return connectionState;
    }

    @Override
    public KeyFileEntry getKeyFileEntry() {
        return keyFileEntry;
    }
    
}

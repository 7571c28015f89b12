package app.codec.api;

import javax.net.ssl.SSLContext;

import app.codec.ConnectionContext;
import app.codec.ConnectionStore;

/**
 * The state of one TLS server session: its key file entry, SSL context and connections.
 */
public interface SessionInfo {

	KeyFileEntry getKeyFileEntry();

	StatusLine getServerContext();

	ConnectionStore getConnectionState();

	SSLContext getSslContext();

	void setSslContext(SSLContext sslContext);

	ConnectionContext[] getEntries();

	void setEntries(ConnectionContext[] entries);

	RequestHandler getHandler();

	void setHandler(RequestHandler handler);

}

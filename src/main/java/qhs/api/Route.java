package qhs.api;

import app.codec.ConnectionContext;

public interface Route {

	ConnectionContext[] getContexts();

}

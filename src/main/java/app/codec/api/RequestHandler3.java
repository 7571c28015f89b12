package app.codec.api;

import qhs.api.RegistryEntry;

public interface RequestHandler3 {

	String[] getHeaderNames();

	RegistryEntry parseToken(char[] h0, int h1, int h2);

	boolean removeByName(String h0);

	boolean matchesHost(String h0);

	void handleRequest(ContextHandler h0) throws Throwable;

	String[] getValues(String h0);

	boolean isAllowed(String h0);

	void flushHeaders();

}

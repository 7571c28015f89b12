package app.codec.api;

import qhs.codec.HeaderContext;

public interface HeaderFactory {

	public Route createHeaders(HeaderWriter h0, HeaderEntry[] h1, HeaderContext h2);
}

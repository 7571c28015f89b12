package app.codec.api;

import qhs.codec.Credential;

public interface Authorizer {

	/**
	 * Decides access from message sink, route, path, role and credentials.
	 */
	public boolean authorize(HeaderWriter sink, Route route, String path, String role, Credential[] credentials);
}

package app.codec.api;

import qhs.codec.Credential;

public interface Authorizer {

	/**
	 * Decides access from path handler, route, path, role and credentials.
	 */
	public boolean authorize(HeaderWriter pathHandler, Route route, String path, String role, Credential[] credentials);
}

/*
 * Declares resolving a string to a qhs URIParser and registering class loaders under a pattern.
 */
package app.codec.api;

import qhs.interfaces.URIParser;

public interface UriResolver {

	URIParser resolveUri(String param);

	void registerLoader(ClassLoader loader, String pattern);

}

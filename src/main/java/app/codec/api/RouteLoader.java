/*
 * Declares loading routes from a class loader and a string, and matching a Describable against
 * server status.
 */
package app.codec.api;

import qhs.interfaces.ServerStatus;

public interface RouteLoader {

	void loadRoutes(ClassLoader h0, String h1);

	boolean matchRoute(ServerStatus status, Describable describable);

}

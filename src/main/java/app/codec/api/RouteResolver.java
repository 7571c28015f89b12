/*
 * The Route here is qhs.api.Route, since the single-type import shadows the same-package Route;
 * each route array is resolved to ConnectionContext entries.
 */
package app.codec.api;

import app.codec.ConnectionContext;
import qhs.api.Route;

public interface RouteResolver {

	ConnectionContext[] resolveRoutes(Route[] routes);

}

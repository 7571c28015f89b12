/*
 * Flattens routes into one array of all their connection contexts, ordered route by route,
 * collected through a temporary list.
 */
package app.codec;

import java.util.ArrayList;

import qhs.api.Route;
import app.codec.api.RouteResolver;

public class ArrayFlattener implements RouteResolver {
	@Override
	public ConnectionContext[] resolveRoutes(final Route[] routes) {
		final ArrayList<ConnectionContext> results = new ArrayList<>();
		try {
			for (final Route route : routes) {
				for (final ConnectionContext context : route.getContexts()) {
					results.add(context);
				}
			}
			// Sized exactly, so no contexts at all yields a zero-length array.
			final ConnectionContext[] contexts = new ConnectionContext[results.size()];
			results.toArray(contexts);
			return contexts;
		} finally {
			results.clear();
		}
	}
}

/*
 * Declares no members, so it serves only as a route type.
 */
package app.codec.api;

public interface Route {
}

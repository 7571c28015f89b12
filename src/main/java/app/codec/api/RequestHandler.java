/*
 * Declares no members; it is the type SessionInfo's handler getter and setter use.
 */
package app.codec.api;

public interface RequestHandler {
}

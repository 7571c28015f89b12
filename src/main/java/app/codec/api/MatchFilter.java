/*
 * Declares no members; it is a type that match filters can implement.
 */
package app.codec.api;

public interface MatchFilter {
}

/*
 * Declares no members, so it acts only as a type that listeners implement.
 */
package app.codec.api;

public interface Listener {
}

/*
 * Declares no members; it serves as a type that filters can implement.
 */
package app.codec.api;

public interface Filter {
}

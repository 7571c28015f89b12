/*
 * Declares no members; any class can implement it as a server instance.
 */
package app.codec.api;

public interface ServerInstance {
}

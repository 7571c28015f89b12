/*
 * Declares no members; it marks a class as a status listener.
 */
package app.codec.api;

public interface StatusListener {

}

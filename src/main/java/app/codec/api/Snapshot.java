/*
 * Declares no members, so any class can implement it as a snapshot.
 */
package app.codec.api;

public interface Snapshot {

}

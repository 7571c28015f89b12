/*
 * Exposes one no-argument getter that returns a Snapshot.
 */
package app.codec.api;

public interface SnapshotSource {

    public Snapshot getSnapshot();
}

/*
 * Declares fetching an array of WorkerState for a requested count.
 */
package app.codec.api;

public interface NodeSource {

	WorkerState[] getNodes(int count);

}

/*
 * Declares one getter returning the array of KeyFileEntry records.
 */
package app.codec.api;

public interface ConnectionInfo {

	KeyFileEntry[] getKeyFileEntries();

}

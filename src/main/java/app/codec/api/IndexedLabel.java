/*
 * Declares a read-only pairing of an int index and a string label.
 */
package app.codec.api;

public interface IndexedLabel {

	int getIndex();

	String getLabel();
}

/*
 * Exposes a range as a first and a last int index.
 */
package app.codec.api;

public interface IndexRange {

	public int getFirstIndex();

	public int getLastIndex();
}

/*
 * Declares an int width and an int height.
 */
package app.codec.api;

public interface SizedItem {

	int getWidth();

	int getHeight();

}

/*
 * Declares a single no-argument start operation with no checked exceptions.
 */
package app.codec.api;

public interface Startable {

	void start();

}

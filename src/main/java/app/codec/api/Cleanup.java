/*
 * Declares one no-argument run method, so a cleanup step can be passed around and run later.
 */
package app.codec.api;

public interface Cleanup {

	void run();

}

/*
 * Receives a ClassProvider as a session, and attaching may throw any Throwable.
 */
package app.codec.api;

public interface SessionListener {

	void attachSession(ClassProvider session) throws Throwable;

}

/*
 * Declares class loading by name, reporting an unknown name with ClassNotFoundException.
 */
package app.codec.api;

public interface ClassFinder {

	Class<?> loadClass(String name) throws ClassNotFoundException;

}

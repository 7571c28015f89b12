package app.codec.api;

/**
 * A configured plug-in: the name it was configured under and the class loaded for it.
 */
public interface ClassProvider {

	String getName();

	Class<?> getType();

}

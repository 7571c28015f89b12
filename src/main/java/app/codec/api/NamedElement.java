package app.codec.api;

public interface NamedElement {

	String getName();

	String getDisplayName();

}

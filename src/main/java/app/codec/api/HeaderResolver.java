package app.codec.api;

public interface HeaderResolver {

	public NamedElement[] resolveHeaders(HeaderWriter h0, ConnectionInfo h1, ResolveOptions h2);
}

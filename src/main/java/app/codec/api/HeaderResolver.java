package app.codec.api;

public interface HeaderResolver {

	public NamedElement[] resolveKeyFiles(HeaderWriter messageSink, ConnectionInfo keyFiles, ResolveOptions passwordProvider);
}

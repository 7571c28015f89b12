/*
 * Declares resolving a ConnectionInfo into NamedElement entries, given a HeaderWriter and options.
 */
package app.codec.api;

public interface HeaderResolver {

	public NamedElement[] resolveKeyFiles(HeaderWriter sink, ConnectionInfo keyFiles, ResolveOptions passwordProvider);
}

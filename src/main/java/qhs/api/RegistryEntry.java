package qhs.api;

import app.codec.api.ContextHandler;

public interface RegistryEntry {

	ContextHandler getRequest();

	/**
	 * True once the entry has left its registry.
	 */
	boolean isRemoved();

}

package qhs.api;

import app.codec.api.ContextHandler;

public interface RegistryEntry {

	ContextHandler getModule();

	/**
	 * True once the entry has left its registry.
	 */
	boolean isRemoved();

}

/*
 * Declares a registry of ContextHandler modules by name: add, lookup by a char range, describe,
 * contains, and removal by name, by plug-in name or all at once.
 */
package app.codec.api;

import qhs.api.RegistryEntry;

public interface RequestHandler3 {

	String[] getNames();

	RegistryEntry find(char[] chars, int start, int end);

	boolean removeByPluginName(String pluginName);

	boolean remove(String name);

	void add(ContextHandler module) throws Throwable;

	String[] describe(String name);

	boolean contains(String name);

	void removeAll();

}

/*
 * Builds the module registry the way BehindChecksServer creates it, with no configuration and no
 * sink, fills it with stub context handlers, and checks lookup by whole name or by a slice of a
 * char array, description, refusal of a second module under a taken name, and removal. The closed
 * list records every close() call in order, which shows each removed module is closed exactly
 * once.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.codec.api.ClassProvider;
import app.codec.api.ContextHandler;
import app.codec.api.RequestHandler3;
import qhs.api.RegistryEntry;
import qhs.interfaces.Connection;
import qhs.interfaces.ThreadContext;
import qhs.testsupport.BehindChecksServer;

class RequestRegistryTest {

	private final List<String> closed = new ArrayList<>();

	/**
	 * The stub's name is id, its plugin class reports configuredName with the test class as type,
	 * and close appends id to the closed list.
	 */
	private ContextHandler module(String id, String configuredName) {
		ClassProvider provider = new ClassProvider() {
			public String getName() { return configuredName; }
			public Class<?> getType() { return RequestRegistryTest.class; }
		};
		return new ContextHandler() {
			public void onRequest(ThreadContext t, Connection c) {}
			public void push(ThreadContext t, Connection c) {}
			public String getName() { return id; }
			public String update(String command) { return command; }
			public ClassProvider getPluginClass() { return provider; }
			public void close() { closed.add(id); }
		};
	}

	/** The registry as BehindChecksServer builds it, without the message table it has not got. */
	private RequestHandler3 registry(String... ids) throws Throwable {
		// With a null configuration and sink the server cannot build messages, so failures are
		// checked only by their exception type.
		RequestHandler3 registry = ((Server) new BehindChecksServer(null, null, true)).createRegistry();
		for (String id : ids)
			registry.add(module(id, id.toUpperCase()));
		return registry;
	}

	@Test
	void findsModulesByIdAndBySliceAndRefusesATakenId() throws Throwable {
		RequestHandler3 registry = registry("shop", "api", "blog", "a", "forum");

		// Names come back sorted, whatever the order in which they were added.
		assertArrayEquals(new String[] { "a", "api", "blog", "forum", "shop" }, registry.getNames());
		// The slice from 1 up to 5 of "/blog/x" is "blog"; "blo" finds nothing, so there is no
		// prefix match, and an empty slice throws IllegalArgumentException.
		assertEquals("blog", registry.find("/blog/x".toCharArray(), 1, 5).getModule().getName());
		assertNull(registry.find("/blo".toCharArray(), 1, 4));
		assertThrows(IllegalArgumentException.class, () -> registry.find("/blog".toCharArray(), 3, 3));
		// describe returns the plugin class name, then the canonical name of its type.
		assertArrayEquals(new String[] { "API", getClass().getCanonicalName() }, registry.describe("api"));

		// The refusal's message comes from the missing table, so only the refusal is checked.
		assertThrows(Exception.class, () -> registry.add(module("api", "OTHER")));
		// After the refusal the first module under "api" is still registered and the count is
		// unchanged.
		assertEquals("API", registry.describe("api")[0]);
		assertEquals(5, registry.getNames().length);
	}

	@Test
	void removedEntriesAreMarkedAndReleased() throws Throwable {
		RequestHandler3 registry = registry("shop", "api", "blog");
		// The entry is kept before removal to show that removal marks it.
		RegistryEntry shop = registry.find("shop".toCharArray(), 0, 4);

		assertTrue(registry.remove("shop"));
		assertTrue(shop.isRemoved());
		assertFalse(registry.contains("shop"));
		// A second removal of the same name returns false.
		assertFalse(registry.remove("shop"));
		// Removal by plugin name matches the configured upper-case name, not the id.
		assertTrue(registry.removeByPluginName("API"));
		registry.removeAll();

		// shop, api, then blog by removeAll: each module closed once, in removal order.
		assertEquals(List.of("shop", "api", "blog"), closed);
		assertEquals(0, registry.getNames().length);
	}
}

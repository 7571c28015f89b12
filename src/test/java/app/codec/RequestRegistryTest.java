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

	private ContextHandler module(String id, String configuredName) {
		ClassProvider provider = new ClassProvider() {
			public String getName() { return configuredName; }
			public Class<?> getType() { return RequestRegistryTest.class; }
		};
		return new ContextHandler() {
			public void onRequest(ThreadContext t, Connection c) {}
			public void onResponse(ThreadContext t, Connection c) {}
			public String getName() { return id; }
			public String translatePath(String path) { return path; }
			public ClassProvider getSession() { return provider; }
			public void close() { closed.add(id); }
		};
	}

	/** The registry as BehindChecksServer builds it, without the message table it has not got. */
	private RequestHandler3 registry(String... ids) throws Throwable {
		RequestHandler3 registry = ((Server) new BehindChecksServer(null, null, true)).createRegistry();
		for (String id : ids)
			registry.handleRequest(module(id, id.toUpperCase()));
		return registry;
	}

	@Test
	void findsModulesByIdAndBySliceAndRefusesATakenId() throws Throwable {
		RequestHandler3 registry = registry("shop", "api", "blog", "a", "forum");

		assertArrayEquals(new String[] { "a", "api", "blog", "forum", "shop" }, registry.getHeaderNames());
		assertEquals("blog", registry.parseToken("/blog/x".toCharArray(), 1, 5).getRequest().getName());
		assertNull(registry.parseToken("/blo".toCharArray(), 1, 4));
		assertThrows(IllegalArgumentException.class, () -> registry.parseToken("/blog".toCharArray(), 3, 3));
		assertArrayEquals(new String[] { "API", getClass().getCanonicalName() }, registry.getValues("api"));

		// The refusal's message comes from the missing table, so only the refusal is checked.
		assertThrows(Exception.class, () -> registry.handleRequest(module("api", "OTHER")));
		assertEquals("API", registry.getValues("api")[0]);
		assertEquals(5, registry.getHeaderNames().length);
	}

	@Test
	void removedEntriesAreMarkedAndReleased() throws Throwable {
		RequestHandler3 registry = registry("shop", "api", "blog");
		RegistryEntry shop = registry.parseToken("shop".toCharArray(), 0, 4);

		assertTrue(registry.matchesHost("shop"));
		assertTrue(shop.isRemoved());
		assertFalse(registry.isAllowed("shop"));
		assertFalse(registry.matchesHost("shop"));
		assertTrue(registry.removeByName("API"));
		registry.flushHeaders();

		assertEquals(List.of("shop", "api", "blog"), closed);
		assertEquals(0, registry.getHeaderNames().length);
	}
}

package app.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.codec.api.ClassProvider;
import app.codec.api.Rewriter;
import qhs.interfaces.Connection;
import qhs.interfaces.ResponseHeader;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.URIParser;
import qhs.sys.RewriteResult;

class DelegatingRewriterTest {

	@Test
	void withoutARewriterRequestsAreResourcesElseTheRewriterDecides() throws Throwable {
		DelegatingRewriter holder = new DelegatingRewriter();
		assertEquals(RewriteResult.RESOURCE_URL, holder.rewrite(null, null, null));
		assertNull(holder.update("reload"));
		assertNull(holder.getResponseHeaders());

		List<String> seen = new ArrayList<>();
		ResponseHeader[] headers = new ResponseHeader[0];
		holder.setRewriter(new Rewriter() {
			public String update(String command) { return "done " + command; }
			public ClassProvider getPluginClass() { return null; }
			public RewriteResult rewrite(ThreadContext context, Connection conn, URIParser uri) {
				seen.add("rewrite");
				return RewriteResult.RESOURCE_URL;
			}
			public ResponseHeader[] getHeaders() { return headers; }
		});

		holder.rewrite(null, null, null);
		assertEquals("done reload", holder.update("reload"));
		assertSame(headers, holder.getResponseHeaders());
		holder.process(h -> seen.add(h == holder && Thread.holdsLock(holder) ? "locked" : "?"));
		assertEquals(List.of("rewrite", "locked"), seen);
	}
}

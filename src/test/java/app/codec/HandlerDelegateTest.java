package app.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ErrorResponseCreater;
import qhs.interfaces.ThreadContext;
import qhs.testsupport.BehindChecks;

class HandlerDelegateTest {

	@Test
	void errorsGoToTheConfiguredCreaterOnceOneIsSet() throws Throwable {
		HandlerDelegate delegate = new HandlerDelegate();
		ErrorReason notFound = () -> "404";
		assertFalse(delegate.handleError(null, null, notFound));
		assertThrows(NullPointerException.class, () -> delegate.update("reload"));

		List<String> seen = new ArrayList<>();
		ErrorResponseCreater creater = new ErrorResponseCreater() {
			public String update(String cmd) { return "done " + cmd; }
			public void invoke(ThreadContext context, Connection connection, ErrorReason reason) {
				seen.add(reason.get());
			}
		};
		delegate.setResponder(BehindChecks.create(ReflectiveErrorHandler.class, "handler", creater));

		assertTrue(delegate.handleError(null, null, notFound));
		assertEquals("done reload", delegate.update("reload"));
		delegate.handleResponse(holder -> seen.add(holder == delegate && Thread.holdsLock(delegate) ? "locked" : "?"));
		assertEquals(List.of("404", "locked"), seen);
	}
}

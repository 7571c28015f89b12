package qhs.sys;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import app.codec.api.IdleAware;
import qhs.interfaces.ResponseHeader;

class ResponseHeaderCreaterTest {

	private static String hex(byte[] b) {
		return b == null ? null : HexFormat.of().formatHex(b);
	}

	@Test
	void createsHeadersWithTheirHpackForm() throws Throwable {
		// Huffman strings of RFC 7541 C.4.2 and C.4.3
		IdleAware h = (IdleAware) ResponseHeaderCreater.create("custom-key", "custom-value");
		assertEquals("custom-key", h.getName());
		assertEquals("custom-value", h.getValue());
		assertNull(h.getStaticName());
		assertEquals("25a849e95ba97d7f", hex(h.getEncodedName()));
		assertEquals("25a849e95bb8e8b4bf", hex(h.getEncodedValue()));

		h = (IdleAware) ResponseHeaderCreater.create(StaticName.cache_control, "no-cache", false);
		assertEquals("cache-control", h.getName());
		assertEquals(StaticName.cache_control, h.getStaticName());
		assertFalse(h.getWriteType());
		assertNull(h.getEncodedName());
		assertEquals("a8eb10649cbf", hex(h.getEncodedValue()));

		ResponseHeader ct = ResponseHeaderCreater.create(StaticName.content_type, "text/html; charset=\"utf-8\"");
		assertEquals("text/html; charset=\"utf-8\"", ct.getValue());
		assertEquals("Sun, 06 Nov 1994 08:49:37 GMT",
				ResponseHeaderCreater.create(StaticName.expires, "Sun, 06 Nov 1994 08:49:37 GMT").getValue());
		// a name given as a String is checked as a plain field, whatever the StaticName call before it
		assertEquals("soon", ResponseHeaderCreater.create("x-when", "soon").getValue());
	}

	@Test
	void refusesBadNamesAndValues() {
		for (String name : new String[] { "Content-Type", "bad name", ":status", "x\u00e9" })
			assertThrows(IllegalArgumentException.class, () -> ResponseHeaderCreater.create(name, "v"), name);
		for (String value : new String[] { "a\r\nb", "a\u0000b", " padded", "padded\t" })
			assertThrows(IllegalArgumentException.class, () -> ResponseHeaderCreater.create("x-a", value), value);
		assertThrows(IllegalArgumentException.class, () -> ResponseHeaderCreater.create(StaticName.content_type, "text"));
		assertThrows(IllegalArgumentException.class, () -> ResponseHeaderCreater.create(StaticName.expires, "tomorrow"));
		assertThrows(IllegalArgumentException.class,
				() -> ResponseHeaderCreater.create(StaticName.expires, "Sun, 06 Nov 1994 08:49:37 GMT "));
		assertThrows(NullPointerException.class, () -> ResponseHeaderCreater.create("", "v"));
		assertThrows(NullPointerException.class, () -> ResponseHeaderCreater.create(StaticName.age, null));
	}
}

/*
 * Checks Content_DispositionParserImpl on Content-Disposition values given as ISO-8859-1 bytes. A
 * successful scan returns 0 and exposes the disposition type and the name and filename parameters.
 * A malformed value gives a negative scan result plus a separate detail code. One parser instance
 * is reused for every value, so each scan has to replace the previous results.
 */
package qhs.impl.headerParser;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Content_DispositionParserImplTest {

	private static String text(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	@Test
	void typeNameAndFilename() {
		Content_DispositionParserImpl p = new Content_DispositionParserImpl();
		// x=1 is an unknown parameter between the known ones, and the parser has to skip it.
		byte[] v = "form-data; name=\"upload\"; x=1; filename=\"my file.txt\"".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(0, p.scan(v, 0, v.length));
		assertEquals("form-data", text(p.getDispositionType()));
		assertEquals("upload", text(p.getNameParameterValue()));
		assertTrue(p.compareNameParameterValue("upload".getBytes(StandardCharsets.ISO_8859_1)));
		// The name comparison is case-sensitive.
		assertFalse(p.compareNameParameterValue("Upload".getBytes(StandardCharsets.ISO_8859_1)));
		byte[] out = new byte[20];
		// The copying form returns the filename length, 11, and writes into a larger 20-byte
		// array.
		assertEquals(11, p.getFilenameParameterValue(out));
		assertEquals("my file.txt", text(p.getFilenameParameterValue()));

		// Unquoted values; no filename gives an empty value.
		v = "attachment;name=field".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(0, p.scan(v, 0, v.length));
		assertEquals("field", text(p.getNameParameterValue()));
		// The earlier filename does not carry over into this scan.
		assertEquals(0, p.getFilenameParameterValueLength());

		// Error paths: a trailing ';', an unterminated quote, a key without '='.
		String[] bad = { "attachment;", "form-data; name=\"x", "form-data; name x" };
		int[][] want = { { -2003, 7025 }, { -2002, 7070 }, { -2001, 7050 } };
		for (int i = 0; i < bad.length; i++) {
			v = bad[i].getBytes(StandardCharsets.ISO_8859_1);
			assertEquals(want[i][0], p.scan(v, 0, v.length), bad[i]);
			assertEquals(want[i][1], p.getDetailCode(), bad[i]);
		}
	}
}

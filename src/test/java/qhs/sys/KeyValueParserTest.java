/*
 * Checks that KeyValueParser reads back exactly what KeyValueFormater writes, and that malformed
 * input fails with the right pair of result code and detail. The first test fixes the formatted
 * text before parsing it. The second test reuses one parser across three bad inputs.
 */
package qhs.sys;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KeyValueParserTest {

	@Test
	void parsesWhatTheFormaterWrote() {
		KeyValueFormater f = new KeyValueFormater();
		f.add("Port", "8080");
		f.add("Title", "say \"hi\" \\ bye");
		f.add("Modules", new String[] { "a.B", null, "c;d" });
		// Adding "Port" a second time replaces "8080" and moves the key to the end, as the
		// expected text shows. The null array element is dropped, and "c;d" keeps its semicolon
		// because it sits inside quotes.
		f.add("Port", "80");
		String text = f.toString();
		assertEquals("Title=\"say \\\"hi\\\" \\\\ bye\";Modules=[\"a.B\", \"c;d\"];Port=\"80\"", text);

		KeyValueParser p = new KeyValueParser();
		assertTrue(p.parse(text));
		assertArrayEquals(new String[] { "Title", "Modules", "Port" }, p.getKeys());
		assertEquals("say \"hi\" \\ bye", p.get("Title").getValue());
		assertArrayEquals(new String[] { "a.B", "c;d" }, p.get("Modules").getArray());
		assertEquals("80", p.get("Port").getValue());
	}

	@Test
	void reportsEachKindOfError() {
		KeyValueParser p = new KeyValueParser();
		String[] bad = { "=\"x\"", "a \"x\"", "a = \"x" };
		int[][] want = {
				{ KeyValueParser.ParsingResults.INVALID_KEY, 1010 },
				{ KeyValueParser.ParsingResults.INVALID_FORMAT, 1070 },
				{ KeyValueParser.ParsingResults.CHARS_NOT_ENOUGH, 1100 } };
		// The same parser is used for every bad input, so the zero-key check also shows that a
		// failed parse leaves no keys behind from an earlier call.
		for (int i = 0; i < bad.length; i++) {
			assertFalse(p.parse(bad[i]), bad[i]);
			assertEquals(want[i][0], p.getParsingResult(), bad[i]);
			assertEquals(want[i][1], p.getErrorDetail(), bad[i]);
			assertEquals(0, p.getKeys().length);
		}
	}
}

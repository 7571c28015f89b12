/*
 * Checks the request-body parsers on fixed byte arrays: the Content-Type scanner's flags and
 * boundary, the multipart parser feeding each part's headers and body to a listener, the
 * urlencoded decoder with percent, plus and UTF-8 escapes, the HTTP date formatter and parser
 * under a non-UTC default zone, and the attribute scanner. Outcomes are read through return codes,
 * detail codes and status texts. The Recorder turns every callback into one string, so the order
 * of callbacks can be compared as a list.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import qhs.interfaces.MFormDataListener;
import qhs.interfaces.MFormDataParser;
import qhs.interfaces.UFormDataListener;

class RequestBodyParsersTest {

	/**
	 * ISO-8859-1 maps each char below 256 to exactly one byte, so the tests control every byte,
	 * including the raw 0xBC used in an urlencoded error case.
	 */
	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Records each callback as a line of text. */
	private static final class Recorder implements UFormDataListener, MFormDataListener {
		final List<String> events = new ArrayList<>();
		/**
		 * Body chunks are gathered here until readBodyArea ends the part, so a part delivered in
		 * several calls still yields one "body" event.
		 */
		private final StringBuilder body = new StringBuilder();

		public boolean parsedName(char[] buf, int len) { events.add("name " + new String(buf, 0, len)); return true; }
		public boolean parsedValue(char[] buf, int len) { events.add("value " + new String(buf, 0, len)); return true; }
		/**
		 * ISO-8859-1 keeps every byte, CR and LF included, as one char, so the recorded body shows
		 * the exact bytes.
		 */
		public boolean readingBodyArea(byte[] buf, int len) { body.append(new String(buf, 0, len, StandardCharsets.ISO_8859_1)); return true; }
		/**
		 * The builder is emptied after each part, so the next part's body starts empty.
		 */
		public boolean readBodyArea() { events.add("body " + body); body.setLength(0); return true; }
		/**
		 * Only the first numHeaders entries are read, since that count is what the parser passes
		 * as filled.
		 */
		public boolean parsedHeaders(MFormDataParser.Header[] headers, int numHeaders) {
			for (int i = 0; i < numHeaders; i++)
				events.add(new String(headers[i].getName(), StandardCharsets.ISO_8859_1) + ": " + new String(headers[i].getValue(), StandardCharsets.ISO_8859_1));
			return true;
		}
	}

	@Test
	void contentTypeGivesFlagsAndBoundary() {
		ContentTypeParser p = new ContentTypeParser();
		byte[] v = ascii("multipart/form-data; charset=utf-8; boundary=\"AaB03x\"");
		// A scan returns 0 on success; the charset parameter before the boundary does not stop the
		// boundary being found, and its quotes are stripped, giving 6 bytes.
		assertEquals(0, p.scan(v, 0, v.length));
		assertTrue(p.isMultipart());
		assertFalse(p.isUrlEncoded());
		byte[] b = new byte[MultipartHeaderParser.MAX_BOUNDARY_SIZE];
		assertEquals(6, p.getBoundaryLength());
		assertEquals(6, p.getBoundary(b));
		assertEquals("AaB03x", new String(b, 0, 6, StandardCharsets.ISO_8859_1));

		// The same scanner is reused; after this scan the multipart flag is off and the boundary
		// length is back to 0.
		v = ascii("application/x-www-form-urlencoded");
		assertEquals(0, p.scan(v, 0, v.length));
		assertTrue(p.isUrlEncoded());
		assertFalse(p.isMultipart());
		assertEquals(0, p.getBoundaryLength());

		// Case-sensitive media type; a value followed by junk; a missing subtype.
		v = ascii("Multipart/form-data; boundary=x");
		// The capital M still scans as valid, but isMultipart is false, so the media type is
		// compared case-sensitively.
		assertEquals(0, p.scan(v, 0, v.length));
		assertFalse(p.isMultipart());
		v = ascii("text/html x");
		// -2000 is the common failure result; getDetailCode tells which rule failed, 7060 for
		// trailing text and 7035 for the missing subtype.
		assertEquals(-2000, p.scan(v, 0, v.length));
		assertEquals(7060, p.getDetailCode());
		v = ascii("text/");
		assertEquals(-2000, p.scan(v, 0, v.length));
		assertEquals(7035, p.getDetailCode());
	}

	@Test
	void multipartBodyWithAFileReachesTheListener() {
		ContentTypeParser ct = new ContentTypeParser();
		byte[] type = ascii("multipart/form-data; boundary=XyZ12");
		assertEquals(0, ct.scan(type, 0, type.length));
		byte[] boundary = new byte[MultipartHeaderParser.MAX_BOUNDARY_SIZE];
		// blen is the boundary length, 5 for XyZ12.
		int blen = ct.getBoundary(boundary);

		byte[] body = ascii("--XyZ12\r\n"
				+ "Content-Disposition: form-data; name=\"title\"\r\n\r\n"
				+ "Hello\r\n"
				+ "--XyZ12\r\n"
				+ "Content-Disposition: form-data; name=\"upload\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "line1\r\nline2\r\n"
				+ "--XyZ12--\r\n");
		Recorder r = new Recorder();
		MultipartHeaderParser p = new MultipartHeaderParser();
		// Returns 0 after the closing boundary; the header buffer of HEADER_BUFFER_LENGTH bytes
		// holds one part's header lines.
		assertEquals(0, p.parseBufferedChunk(body, 0, body.length, boundary, blen, r, new byte[MultipartHeaderParser.HEADER_BUFFER_LENGTH]));
		// The CRLF before each boundary belongs to the delimiter, so "Hello" has no trailing CRLF
		// while the CRLF inside the file body stays; the blank line ending a part's headers gives
		// no event.
		assertEquals(List.of(
				"Content-Disposition: form-data; name=\"title\"",
				"body Hello",
				"Content-Disposition: form-data; name=\"upload\"; filename=\"a.txt\"",
				"Content-Type: text/plain",
				"body line1\r\nline2"), r.events);
		assertEquals("ok", p.getErrorMessage());

		// A body that does not start with the boundary, a broken part header, a short buffer.
		byte[] bad = ascii("--Other\r\n\r\nx\r\n--Other--");
		// The body opens with a different boundary, so the parse stops with -1030, and
		// getErrorCode keeps that code after the call.
		assertEquals(-1030, p.parseBufferedChunk(bad, 0, bad.length, boundary, blen, r, new byte[76]));
		assertEquals(-1030, p.getErrorCode());
		bad = ascii("--XyZ12\r\nContent-Disposition: form-data; name=\"x\r\n\r\nv\r\n--XyZ12--");
		// An unclosed quote in the part header gives -1040.
		assertEquals(-1040, p.parseBufferedChunk(bad, 0, bad.length, boundary, blen, r, new byte[76]));
		// The valid body fails with -1020 when the header buffer is 75 bytes instead of
		// HEADER_BUFFER_LENGTH.
		assertEquals(-1020, p.parseBufferedChunk(body, 0, body.length, boundary, blen, r, new byte[75]));
	}

	@Test
	void urlencodedDecodesPercentPlusAndUtf8() throws Exception {
		FormUrlEncodedParser p = new FormUrlEncodedParser();
		Recorder r = new Recorder();
		// Traced: "a+b%2B%41" gives "a b+A" (plus to space, %2B to plus, %41 to A); %C3%BC gives
		// one char; the four bytes %F0%9F%98%80 give one code point as a surrogate pair; "flag"
		// without "=" yields only a name.
		byte[] form = ascii("q=a+b%2B%41&city=Z%C3%BCrich&smile=%F0%9F%98%80&flag");
		assertEquals(0, p.decodeChunk(form, 0, form.length, r, new char[64]));
		assertEquals(List.of("name q", "value a b+A", "name city", "value Z\u00fcrich",
				"name smile", "value \uD83D\uDE00", "name flag"), r.events);
		assertEquals("ok", p.getStatusText());

		// Error paths: a bad escape, an empty name, a raw UTF-8 continuation, a value too long.
		byte[][] bad = { ascii("a=%4G"), ascii("a=1&&b=2"), ascii("a=%C3\u00bc"), ascii("a=123456") };
		int[] codes = { -40, -60, -30, -80 };
		for (int i = 0; i < bad.length; i++) {
			// A fresh Recorder per case keeps events apart; the status code kept by the parser
			// equals the returned code.
			assertEquals(codes[i], p.decodeChunk(bad[i], 0, bad[i].length, new Recorder(), new char[4]));
			assertEquals(codes[i], p.getStatusCode());
		}
		// With a null listener the decoder throws NullPointerException rather than returning a
		// code.
		assertThrows(NullPointerException.class, () -> p.decodeChunk(form, 0, form.length, null, new char[4]));
	}

	@Test
	void httpDateRoundTripsUnderANonUtcZone() {
		// The default zone is set nine hours ahead of UTC to show that formatting and parsing stay
		// in GMT; finally restores it so later tests see the original zone.
		java.util.TimeZone saved = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			HttpDateParser.HttpCalendar c = new HttpDateParser.HttpCalendar();
			// toString prints whole seconds, so the 123 ms in this value do not appear.
			c.setTimeInMillis(784111777123L);
			assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", c.toString());

			HttpDateParser parser = new HttpDateParser();
			HttpDateParser.HttpCalendar back = new HttpDateParser.HttpCalendar();
			// A leap-day input parses to a whole-second value in milliseconds.
			assertEquals(0, parser.parse(back, ascii("Thu, 29 Feb 2024 23:59:59 GMT")));
			assertEquals(1709251199000L, back.getTimeInMillis());
			// formatBytes gives the same text as bytes; parsing it back loses the 123 ms, which is
			// why the result ends in 000.
			assertEquals(0, parser.parse(back, c.formatBytes()));
			assertEquals(784111777000L, back.getTimeInMillis());

			// The misspelled month makes parse return -3, errorMessage turns that code into text,
			// and the failed parse leaves the calendar at -1.
			assertEquals(-3, parser.parse(back, ascii("Sun, 06 Nox 1994 08:49:37 GMT")));
			assertEquals("invalid month", parser.errorMessage(-3));
			assertEquals(-1L, back.getTimeInMillis());
		} finally {
			java.util.TimeZone.setDefault(saved);
		}
	}

	@Test
	void queryParserReportsEachAttribute() {
		QueryParser p = new QueryParser();
		List<String> seen = new ArrayList<>();
		// The reader gets each attribute as it is found; toString shows its raw text, quotes
		// included.
		p.setReader(a -> seen.add(a.toString()));
		// Both ";" and "," end an attribute, the quoted value keeps its space, and the empty
		// attributes between the trailing semicolons are not reported, so three are seen.
		byte[] v = ascii("sid=abc; theme=\"dark blue\", flag;;");
		assertEquals(0, p.scan(v, 0, v.length));
		assertEquals(List.of("sid=abc", "theme=\"dark blue\"", "flag"), seen);
		v = ascii("a b");
		// A space between two bare tokens fails with -2010 and detail 7020.
		assertEquals(-2010, p.scan(v, 0, v.length));
		assertEquals(7020, p.getDetailCode());
	}
}

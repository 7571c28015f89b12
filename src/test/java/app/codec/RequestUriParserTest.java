/*
 * Exercises RequestUriParser by parsing origin, absolute and asterisk forms and reading their
 * parts raw or decoded, by checking refusal messages, by rebuilding the URI through setters that
 * percent-encode, by editing the path in place, and by handing query fields to a form listener.
 * Getters and setters take a flag choosing decoded bytes (true) or raw bytes (false). Within one
 * test the same parser carries its state from step to step. A failed parse leaves getURI empty.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import qhs.interfaces.UFormDataListener;

class RequestUriParserTest {

    /**
     * JUnit makes a new test instance per method, so each test starts with its own parser.
     */
    private final RequestUriParser uri = new RequestUriParser();

    private static byte[] b(final String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String s(final byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    @Test
    void originFormPartsRawAndDecoded() {
        final byte[] line = b("GET /a%20b/%C3%BC?x=1%26 HTTP/1.1");
        // Offset 4 and length 20 cover exactly "/a%20b/%C3%BC?x=1%26", skipping "GET " and the
        // version.
        assertTrue(uri.parse(line, 4, 20));
        assertEquals("ok", uri.getParsingResultString());
        assertEquals("/a%20b/%C3%BC", s(uri.getPath(false)));
        assertEquals("/a b/ü", s(uri.getPath(true)));
        // The decoded path is 7 bytes, since ü takes two bytes in UTF-8.
        assertEquals(7, uri.getPathLength(true));
        assertEquals("x=1&", s(uri.getQuery(true)));
        assertNull(uri.getScheme());
        assertNull(uri.getHost(false));
        // -1 means the target has no port.
        assertEquals(-1, uri.getPort());
        final byte[] buf = new byte[9];
        // Copying into buf from offset 2 fits the 7 bytes and returns 7; from offset 3 only 6
        // bytes remain, so it returns -1.
        assertEquals(7, uri.getPath(true, buf, 2));
        assertEquals("/a b/ü", new String(buf, 2, 7, StandardCharsets.UTF_8));
        assertEquals(-1, uri.getPath(true, buf, 3));
        // The asterisk form is accepted and becomes the whole URI.
        assertTrue(uri.parse(b("*")));
        assertEquals("*", s(uri.getURI()));
    }

    @Test
    void absoluteFormParts() {
        // %40 in the userinfo decodes to "@", and the raw host keeps its brackets around the IPv6
        // address with embedded IPv4.
        assertTrue(uri.parse(b("http://us%40er:pw@[::ffff:1.2.3.4]:8080/p?q")));
        assertEquals("http", s(uri.getScheme()));
        assertEquals("us@er:pw", s(uri.getUserinfo(true)));
        assertEquals("[::ffff:1.2.3.4]", s(uri.getHost(false)));
        assertTrue(uri.isIPv6Address());
        assertEquals(8080, uri.getPort());
        assertEquals("q", s(uri.getQuery(false)));
        assertTrue(uri.parse(b("https://10.0.0.1")));
        assertTrue(uri.isIPv4Address());
        // With no path the getter returns an empty array, not null.
        assertEquals(0, uri.getPath(false).length);
        // An empty port after the colon parses as -1 and is dropped from getURI, while the host
        // keeps its raw %2D there and decodes to "-".
        assertTrue(uri.parse(b("http://ex%2Dample.com:/")));
        assertTrue(uri.isRegname());
        assertEquals("ex-ample.com", s(uri.getHost(true)));
        assertEquals(-1, uri.getPort());
        assertEquals("http://ex%2Dample.com/", s(uri.getURI()));
    }

    @Test
    void malformedRefusedWithReason() {
        // Each case pairs an input with the exact message; byte positions count from 0, so the
        // incomplete escape in "/a%2" is reported at 2.
        final String[][] cases = { { "/a%2", "invalid path byte at 2" }, { "/a b", "invalid path byte at 2" },
                { "/a?b#f", "invalid query byte at 4" }, { "http://h:65536/", "invalid port" },
                { "http://[1::2::3]/", "invalid host" }, { "http://a b/", "invalid host" },
                { "1http://h/", "invalid scheme" }, { "http:/p", "no authority after the scheme" },
                { "", "empty URI" } };
        for (final String[] c : cases) {
            assertFalse(uri.parse(b(c[0])), c[0]);
            assertEquals(c[1], uri.getParsingResultString(), c[0]);
            assertEquals("", s(uri.getURI()));
        }
        // A path one byte longer than getPathMaxLength is refused.
        assertFalse(uri.parse(b("/" + "a".repeat(uri.getPathMaxLength()))));
    }

    @Test
    void settersThenGetUri() {
        assertTrue(uri.parse(b("/old?x")));
        assertTrue(uri.setScheme(b("https")));
        assertTrue(uri.setHost(true, b("ex ample")));
        uri.setPort(8443);
        assertTrue(uri.setUserinfo(true, b("a@b")));
        // Length 7 takes only "/a b/ü", so the "?" is not part of the path.
        assertTrue(uri.setPath(true, b("/a b/ü?"), 7));
        assertTrue(uri.setQuery(true, b("k=v&w=%")));
        // Decoded setters encode on output: space as %20, "@" in userinfo as %40, ü as %C3%BC, a
        // lone "%" in the query as %25, while "=" and "&" stay.
        assertEquals("https://a%40b@ex%20ample:8443/a%20b/%C3%BC?k=v&w=%25", s(uri.getURI()));
        // Raw setters refuse invalid input: a relative path, a bad escape, an unclosed bracket, a
        // space in the scheme, and a query one byte over the limit.
        assertFalse(uri.setPath(false, b("rel")));
        assertFalse(uri.setQuery(false, b("%zz")));
        assertFalse(uri.setHost(b("[::1")));
        assertFalse(uri.setScheme(b("ht tp")));
        assertFalse(uri.setQuery(true, new byte[uri.getQueryMaxLength() + 1]));
        uri.clearUserinfo();
        uri.setPort(-1);
        uri.clearQuery();
        assertEquals("https://ex%20ample/a%20b/%C3%BC", s(uri.getURI()));
        uri.clearHost();
        uri.clearScheme();
        // With scheme and host cleared, toString gives the origin form with the encoded path.
        assertEquals("/a%20b/%C3%BC", uri.toString());
    }

    @Test
    void pathSegmentEdits() {
        assertTrue(uri.parse(b("/a/b/c")));
        // Traced: inserting at 1 puts x after segment a, and inserting at 4 appends z after c; 6
        // lies past the end and is refused.
        assertTrue(uri.pathInsert(1, b("x")));
        assertTrue(uri.pathInsert(4, b("z")));
        assertFalse(uri.pathInsert(6, b("y")));
        assertEquals("/a/x/b/c/z", s(uri.getPath(false)));
        // With 2 the match "/b" is at byte 4, yet with 3 nothing is found, so the first argument
        // is not a byte offset.
        assertEquals(4, uri.pathIndexOf(2, b("/b")));
        assertEquals(-1, uri.pathIndexOf(3, b("/b")));
        // The three slashes from "/b" on each become "/-", and the count 3 is returned; an
        // out-of-range start or an invalid "%" replacement gives -1.
        assertEquals(3, uri.pathReplace(2, b("/"), b("/-")));
        assertEquals("/a/x/-b/-c/-z", s(uri.getPath(false)));
        assertEquals(-1, uri.pathReplace(9, b("a"), b("b")));
        assertEquals(-1, uri.pathReplace(0, b("a"), b("%")));
        // Removes 8 bytes from byte 2, "/x/-b/-c", leaving "/a/-z"; removing the leading slash is
        // refused.
        assertTrue(uri.pathRemove(2, 8));
        assertFalse(uri.pathRemove(0, 1));
        // Appends the 2 bytes at offset 4, "/y".
        assertTrue(uri.pathAppend(b("..../y"), 4, 2));
        assertEquals("/a/-z/y", s(uri.getPath(false)));
        assertTrue(uri.pathStartsWith(b("/a/")) && uri.pathEndsWith(b("z/y")));
        assertTrue(uri.pathEquals(b("/a/-z/y")));
        assertFalse(uri.pathEquals(b("/a")));
    }

    @Test
    void parseQueryHandsDecodedFields() throws Exception {
        final List<String> seen = new ArrayList<>();
        final UFormDataListener listener = new UFormDataListener() {
            @Override
            public boolean parsedName(final char[] buf, final int len) {
                return seen.add(new String(buf, 0, len));
            }

            @Override
            public boolean parsedValue(final char[] buf, final int len) {
                return seen.add(new String(buf, 0, len));
            }
        };
        assertTrue(uri.parse(b("/p?a=1+2&b=%C3%BC")));
        // Fields arrive decoded: "+" as a space and %C3%BC as ü, name before value.
        uri.parseQuery(listener, new char[64]);
        assertEquals(List.of("a", "1 2", "b", "ü"), seen);
        assertTrue(uri.parse(b("/p?=v")));
        // An empty name throws IllegalArgumentException instead of reaching the listener.
        assertThrows(IllegalArgumentException.class,
                () -> uri.parseQuery(listener, new char[64]));
    }
}

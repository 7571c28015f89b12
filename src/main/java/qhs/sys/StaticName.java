/*
 * Lists known header names, each holding its UTF-8 bytes and a fixed int index. getName writes
 * those bytes into a caller's buffer or decodes them back to text, and getIndex returns the
 * number. find maps exact lowercase wire text back to a constant. The bytes and index are set once
 * in the constructor and never change.
 */
package qhs.sys;

public enum StaticName {
    /**
     * Indexes are set by hand and skip values (0x02 to 0x04, 0x08 to 0x0F), so they do not match
     * ordinal(); use getIndex.
     */
    authority(":authority", 0x01),
    method(":method", 0x02),
    path(":path", 0x04),
    scheme(":scheme", 0x06),
    status(":status", 0x08),
    accept_charset("accept-charset", 0x0F),
    accept_encoding("accept-encoding", 0x10),
    accept_language("accept-language", 0x11),
    accept_ranges("accept-ranges", 0x12),
    accept("accept", 0x13),
    access_control_allow_origin("access-control-allow-origin", 0x14),
    age("age", 0x15),
    allow("allow", 0x16),
    authorization("authorization", 0x17),
    cache_control("cache-control", 0x18),
    content_disposition("content-disposition", 0x19),
    content_encoding("content-encoding", 0x1A),
    content_language("content-language", 0x1B),
    content_length("content-length", 0x1C),
    content_location("content-location", 0x1D),
    content_range("content-range", 0x1E),
    content_type("content-type", 0x1F),
    cookie("cookie", 0x20),
    date("date", 0x21),
    etag("etag", 0x22),
    expect("expect", 0x23),
    expires("expires", 0x24),
    from("from", 0x25),
    host("host", 0x26),
    if_match("if-match", 0x27),
    if_modified_since("if-modified-since", 0x28),
    if_none_match("if-none-match", 0x29),
    if_range("if-range", 0x2A),
    if_unmodified_since("if-unmodified-since", 0x2B),
    last_modified("last-modified", 0x2C),
    link("link", 0x2D),
    location("location", 0x2E),
    max_forwards("max-forwards", 0x2F),
    proxy_authenticate("proxy-authenticate", 0x30),
    proxy_authorization("proxy-authorization", 0x31),
    range("range", 0x32),
    referer("referer", 0x33),
    refresh("refresh", 0x34),
    retry_after("retry-after", 0x35),
    server("server", 0x36),
    set_cookie("set-cookie", 0x37),
    strict_transport_security("strict-transport-security", 0x38),
    transfer_encoding("transfer-encoding", 0x39),
    user_agent("user-agent", 0x3A),
    vary("vary", 0x3B),
    via("via", 0x3C),
    www_authenticate("www-authenticate", 0x3D);
    /**
     * Used both to encode names in the constructor and to decode them in getName().
     */
    private static final String charset = "utf-8";
    /**
     * Encoded name. Every name is ASCII, so its length equals the char count, for example 12 for
     * content-type.
     */
    private final byte[] name;
    private final int index;

    /**
     * Copies the name into buf starting at offset and returns the index just past it, where the
     * next write can begin: content-type at offset 5 returns 17. Failures return negatives, which
     * can never be valid end positions: -1 for a null buf, -2 for a negative offset, and -3 for
     * too little room (12 bytes at offset 5 need a buf length of 17 or more). Nothing is written
     * on failure.
     */
    public synchronized int getName(byte[] buf, int offset) {
        if (buf == null)
            return -1;
        if (offset < 0)
            return -2;
        if (offset + this.name.length > buf.length)
            return -3;
        int i = 0, j = offset;
        while (i < this.name.length) {
            buf[j++] = this.name[i++];
        }
        return j;
    }

    /**
     * Decodes the stored bytes, so the text matches the constructor argument; returns null if
     * decoding throws.
     */
    public synchronized String getName() {
        try {
            return new String(this.name, StaticName.charset);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Byte count, which callers can use to size a buffer for getName(buf, offset).
     */
    public synchronized int getNameLength() {
        return this.name.length;
    }

    /**
     * UTF-8 is a charset that every Java platform must support, so getBytes is not expected to
     * throw here.
     */
    StaticName(String name, int index) {
        byte[] b = null;
        try {
            b = name.getBytes(StaticName.charset);
        } catch (Exception e) {

        }
        this.name = b;
        this.index = index;
    }

    public synchronized int getIndex() {
        return this.index;
    }

    /**
     * Exact, case-sensitive match against each wire name in declaration order: "content-type"
     * gives content_type, while "Content-Type" or an unknown name gives null. name must not be
     * null, since equals is called on it.
     */
    public static synchronized StaticName find(String name) {
        if (name.equals(":authority")) {
            return StaticName.authority;
        }
        if (name.equals(":method")) {
            return StaticName.method;
        }
        if (name.equals(":path")) {
            return StaticName.path;
        }
        if (name.equals(":scheme")) {
            return StaticName.scheme;
        }
        if (name.equals(":status")) {
            return StaticName.status;
        }
        if (name.equals("accept-charset")) {
            return StaticName.accept_charset;
        }
        if (name.equals("accept-encoding")) {
            return StaticName.accept_encoding;
        }
        if (name.equals("accept-language")) {
            return StaticName.accept_language;
        }
        if (name.equals("accept-ranges")) {
            return StaticName.accept_ranges;
        }
        // accept is tested after the longer accept-* names, but equals needs the whole text to
        // match, so the order does not change the result.
        if (name.equals("accept")) {
            return StaticName.accept;
        }
        if (name.equals("access-control-allow-origin")) {
            return StaticName.access_control_allow_origin;
        }
        if (name.equals("age")) {
            return StaticName.age;
        }
        if (name.equals("allow")) {
            return StaticName.allow;
        }
        if (name.equals("authorization")) {
            return StaticName.authorization;
        }
        if (name.equals("cache-control")) {
            return StaticName.cache_control;
        }
        if (name.equals("content-disposition")) {
            return StaticName.content_disposition;
        }
        if (name.equals("content-encoding")) {
            return StaticName.content_encoding;
        }
        if (name.equals("content-language")) {
            return StaticName.content_language;
        }
        if (name.equals("content-length")) {
            return StaticName.content_length;
        }
        if (name.equals("content-location")) {
            return StaticName.content_location;
        }
        if (name.equals("content-range")) {
            return StaticName.content_range;
        }
        if (name.equals("content-type")) {
            return StaticName.content_type;
        }
        if (name.equals("cookie")) {
            return StaticName.cookie;
        }
        if (name.equals("date")) {
            return StaticName.date;
        }
        if (name.equals("etag")) {
            return StaticName.etag;
        }
        if (name.equals("expect")) {
            return StaticName.expect;
        }
        if (name.equals("expires")) {
            return StaticName.expires;
        }
        if (name.equals("from")) {
            return StaticName.from;
        }
        if (name.equals("host")) {
            return StaticName.host;
        }
        if (name.equals("if-match")) {
            return StaticName.if_match;
        }
        if (name.equals("if-modified-since")) {
            return StaticName.if_modified_since;
        }
        if (name.equals("if-none-match")) {
            return StaticName.if_none_match;
        }
        if (name.equals("if-range")) {
            return StaticName.if_range;
        }
        if (name.equals("if-unmodified-since")) {
            return StaticName.if_unmodified_since;
        }
        if (name.equals("last-modified")) {
            return StaticName.last_modified;
        }
        if (name.equals("link")) {
            return StaticName.link;
        }
        if (name.equals("location")) {
            return StaticName.location;
        }
        if (name.equals("max-forwards")) {
            return StaticName.max_forwards;
        }
        if (name.equals("proxy-authenticate")) {
            return StaticName.proxy_authenticate;
        }
        if (name.equals("proxy-authorization")) {
            return StaticName.proxy_authorization;
        }
        if (name.equals("range")) {
            return StaticName.range;
        }
        if (name.equals("referer")) {
            return StaticName.referer;
        }
        if (name.equals("refresh")) {
            return StaticName.refresh;
        }
        if (name.equals("retry-after")) {
            return StaticName.retry_after;
        }
        if (name.equals("server")) {
            return StaticName.server;
        }
        if (name.equals("set-cookie")) {
            return StaticName.set_cookie;
        }
        if (name.equals("strict-transport-security")) {
            return StaticName.strict_transport_security;
        }
        if (name.equals("transfer-encoding")) {
            return StaticName.transfer_encoding;
        }
        if (name.equals("user-agent")) {
            return StaticName.user_agent;
        }
        if (name.equals("vary")) {
            return StaticName.vary;
        }
        if (name.equals("via")) {
            return StaticName.via;
        }
        if (name.equals("www-authenticate")) {
            return StaticName.www_authenticate;
        }
        return null;
    }
}

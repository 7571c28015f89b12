package app.codec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.codec.api.FormDecoder;
import qhs.interfaces.UFormDataListener;
import qhs.interfaces.URIParser;

/**
 * Parses the request-target of an HTTP/1.1 request line or an HTTP/2 :path (RFC 3986 syntax):
 * origin-form "/path?query", absolute-form "scheme://userinfo@host:port/path?query" (host a
 * reg-name, an IPv4 address or an IPv6 literal in brackets, which keeps its brackets) and "*".
 * Each part is held raw, as sent. The decoded flag picks the form handed out or taken in: true is
 * the percent-decoded bytes ('+' stays '+'), false the raw bytes. An absent part gives null from
 * getX(flag), length 0 and copies nothing; the path is never absent (cleared it is empty).
 * Not thread-safe.
 */
public class RequestUriParser implements URIParser {

	private static final int PATH_MAX = 8192;
	private static final int QUERY_MAX = 8192;
	private static final int HOST_MAX = 255;

	// Character classes of RFC 3986, one bit per part that admits the byte unencoded.
	private static final int PATH = 1, QUERY = 2, USERINFO = 4, REGNAME = 8;
	private static final byte[] CLASSES = new byte[128];
	private static final byte[] HEX = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

	static {
		String all = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~!$&'()*+,;=";
		for (int i = 0; i < all.length(); i++) {
			CLASSES[all.charAt(i)] = PATH | QUERY | USERINFO | REGNAME;
		}
		CLASSES[':'] = PATH | QUERY | USERINFO;
		CLASSES['@'] = PATH | QUERY;
		CLASSES['/'] = PATH | QUERY;
		CLASSES['?'] = QUERY;
	}

	private byte[] scheme;
	private byte[] userinfo;
	private byte[] host;
	private int port = -1;
	private byte[] path = new byte[0];
	private byte[] query;
	/** 0 no host, 1 reg-name, 4 IPv4, 6 IPv6. */
	private int hostType;
	private String result = "no URI parsed";

	public RequestUriParser() {
	}

	// ========== parsing ========== //

	@Override
	public boolean parse(byte[] buf) {
		return parse(buf, 0, buf.length);
	}

	/**
	 * Parses length bytes of buf from offset. On false every part is cleared and
	 * getParsingResultString() says why; on true it says "ok".
	 */
	@Override
	public boolean parse(byte[] buf, int offset, int length) {
		clear();
		String error = parseTarget(buf, offset, offset + length);
		if (error != null) {
			clear();
		}
		result = (error == null) ? "ok" : error;
		return error == null;
	}

	private void clear() {
		scheme = userinfo = host = query = null;
		path = new byte[0];
		port = -1;
		hostType = 0;
	}

	private String parseTarget(byte[] b, int from, int end) {
		if (end <= from) {
			return "empty URI";
		}
		if (end - from == 1 && b[from] == '*') {
			path = new byte[] { '*' };
			return null;
		}
		int i = from;
		if (b[from] != '/') {
			while (i < end && b[i] != ':') {
				i++;
			}
			if (i == end || !isScheme(b, from, i)) {
				return "invalid scheme";
			}
			scheme = copyOf(b, from, i);
			if (end - i < 3 || b[i + 1] != '/' || b[i + 2] != '/') {
				return "no authority after the scheme";
			}
			int authorityStart = i + 3;
			i = authorityStart;
			while (i < end && b[i] != '/' && b[i] != '?') {
				i++;
			}
			String error = parseAuthority(b, authorityStart, i);
			if (error != null) {
				return error;
			}
		}
		int pathStart = i;
		while (i < end && b[i] != '?') {
			i++;
		}
		int bad = invalidAt(b, pathStart, i, PATH);
		if (bad >= 0) {
			return "invalid path byte at " + (bad - from);
		}
		if (i - pathStart > PATH_MAX) {
			return "path too long";
		}
		path = copyOf(b, pathStart, i);
		if (i < end) {
			bad = invalidAt(b, i + 1, end, QUERY);
			if (bad >= 0) {
				return "invalid query byte at " + (bad - from);
			}
			if (end - i - 1 > QUERY_MAX) {
				return "query too long";
			}
			query = copyOf(b, i + 1, end);
		}
		return null;
	}

	private String parseAuthority(byte[] b, int from, int end) {
		int hostStart = from;
		for (int i = end - 1; i >= from; i--) {
			if (b[i] == '@') {
				if (invalidAt(b, from, i, USERINFO) >= 0) {
					return "invalid userinfo";
				}
				userinfo = copyOf(b, from, i);
				hostStart = i + 1;
				break;
			}
		}
		int hostEnd = hostStart;
		if (hostEnd < end && b[hostEnd] == '[') {
			while (hostEnd < end && b[hostEnd] != ']') {
				hostEnd++;
			}
			if (hostEnd++ == end) {
				return "invalid IPv6 address";
			}
		} else {
			while (hostEnd < end && b[hostEnd] != ':') {
				hostEnd++;
			}
		}
		if (!storeHost(copyOf(b, hostStart, hostEnd), false)) {
			return "invalid host";
		}
		if (hostEnd < end) {
			if (b[hostEnd] != ':') {
				return "invalid host";
			}
			int value = 0;
			for (int i = hostEnd + 1; i < end; i++) {
				if (b[i] < '0' || b[i] > '9' || (value = value * 10 + b[i] - '0') > 65535) {
					return "invalid port";
				}
			}
			// "host:" with no digits means no port.
			port = (hostEnd + 1 < end) ? value : -1;
		}
		return null;
	}

	@Override
	public String getParsingResultString() {
		return result;
	}

	// ========== getters ========== //

	@Override
	public byte[] getScheme() {
		return scheme == null ? null : scheme.clone();
	}

	@Override
	public int getScheme(byte[] buf) {
		return copy(scheme, false, buf, 0);
	}

	@Override
	public int getSchemeLength() {
		return scheme == null ? 0 : scheme.length;
	}

	@Override
	public byte[] getUserinfo(boolean decoded) {
		return form(userinfo, decoded);
	}

	@Override
	public int getUserinfo(boolean decoded, byte[] buf, int offset) {
		return copy(userinfo, decoded, buf, offset);
	}

	@Override
	public int getUserinfoLength(boolean decoded) {
		return length(userinfo, decoded);
	}

	@Override
	public byte[] getHost(boolean decoded) {
		return form(host, decoded);
	}

	@Override
	public int getHost(boolean decoded, byte[] buf, int offset) {
		return copy(host, decoded, buf, offset);
	}

	@Override
	public int getHostLength(boolean decoded) {
		return length(host, decoded);
	}

	@Override
	public boolean isRegname() {
		return hostType == 1;
	}

	@Override
	public boolean isIPv4Address() {
		return hostType == 4;
	}

	@Override
	public boolean isIPv6Address() {
		return hostType == 6;
	}

	/** -1 when the URI names no port. */
	@Override
	public int getPort() {
		return port;
	}

	@Override
	public byte[] getPath(boolean decoded) {
		return form(path, decoded);
	}

	@Override
	public int getPath(boolean decoded, byte[] buf, int offset) {
		return copy(path, decoded, buf, offset);
	}

	@Override
	public int getPathLength(boolean decoded) {
		return length(path, decoded);
	}

	@Override
	public int getPathMaxLength() {
		return PATH_MAX;
	}

	@Override
	public byte[] getQuery(boolean decoded) {
		return form(query, decoded);
	}

	@Override
	public int getQuery(boolean decoded, byte[] buf, int offset) {
		return copy(query, decoded, buf, offset);
	}

	@Override
	public int getQueryLength(boolean decoded) {
		return length(query, decoded);
	}

	@Override
	public int getQueryMaxLength() {
		return QUERY_MAX;
	}

	/**
	 * Hands the query's fields to the listener as FormUrlEncodedParser decodes them ('+' is a
	 * space). No query or an empty one hands nothing; a listener returning false ends it quietly;
	 * a malformed query throws IllegalArgumentException with the decoder's status text.
	 */
	@Override
	public void parseQuery(UFormDataListener formDataListener, char[] bufForDecoding) throws Exception {
		if (query == null || query.length == 0) {
			return;
		}
		FormDecoder decoder = new FormUrlEncodedParser();
		int status = decoder.decodeChunk(query, 0, query.length, formDataListener, bufForDecoding);
		if (status < 0 && status != -20) {
			throw new IllegalArgumentException(decoder.getStatusText(status));
		}
	}

	/** The whole URI rebuilt from the parts as they are now, raw. */
	@Override
	public byte[] getURI() {
		byte[] out = new byte[getURILength()];
		getURI(out);
		return out;
	}

	@Override
	public int getURI(byte[] buf) {
		int n = getURILength();
		if (buf.length < n) {
			return -1;
		}
		int i = 0;
		if (scheme != null) {
			i = put(buf, i, scheme);
			buf[i++] = ':';
		}
		if (host != null) {
			buf[i++] = '/';
			buf[i++] = '/';
			if (userinfo != null) {
				i = put(buf, i, userinfo);
				buf[i++] = '@';
			}
			i = put(buf, i, host);
			if (port >= 0) {
				buf[i++] = ':';
				i = put(buf, i, Integer.toString(port).getBytes(StandardCharsets.US_ASCII));
			}
		}
		i = put(buf, i, path);
		if (query != null) {
			buf[i++] = '?';
			put(buf, i, query);
		}
		return n;
	}

	@Override
	public int getURILength() {
		int n = path.length;
		if (scheme != null) {
			n += scheme.length + 1;
		}
		if (host != null) {
			n += 2 + host.length;
			if (userinfo != null) {
				n += userinfo.length + 1;
			}
			if (port >= 0) {
				n += 1 + Integer.toString(port).length();
			}
		}
		if (query != null) {
			n += 1 + query.length;
		}
		return n;
	}

	@Override
	public String toString() {
		return new String(getURI(), StandardCharsets.ISO_8859_1);
	}

	// ========== setters ========== //

	@Override
	public boolean setScheme(byte[] buf) {
		if (buf == null || !isScheme(buf, 0, buf.length)) {
			return false;
		}
		scheme = buf.clone();
		return true;
	}

	@Override
	public void clearScheme() {
		scheme = null;
	}

	@Override
	public boolean setUserinfo(boolean decoded, byte[] buf) {
		byte[] raw = raw(decoded, buf, buf == null ? 0 : buf.length, USERINFO);
		if (raw == null) {
			return false;
		}
		userinfo = raw;
		return true;
	}

	@Override
	public void clearUserinfo() {
		userinfo = null;
	}

	/** Takes the host raw, as setHost(false, buf). */
	@Override
	public boolean setHost(byte[] buf) {
		return setHost(false, buf);
	}

	/** An IPv6 literal is given in brackets either way; an empty host is refused. */
	@Override
	public boolean setHost(boolean decoded, byte[] buf) {
		return buf != null && storeHost(buf.clone(), decoded);
	}

	@Override
	public void clearHost() {
		host = null;
		hostType = 0;
	}

	/** A port outside 0..65535, -1 included, clears it. */
	@Override
	public void setPort(int port) {
		this.port = (port < 0 || port > 65535) ? -1 : port;
	}

	@Override
	public void clearPort() {
		port = -1;
	}

	/** The path must be empty or start with '/'. */
	@Override
	public boolean setPath(boolean decoded, byte[] buf) {
		return setPath(decoded, buf, buf == null ? 0 : buf.length);
	}

	/** Takes the first len bytes of buf. */
	@Override
	public boolean setPath(boolean decoded, byte[] buf, int len) {
		return setRawPath(raw(decoded, buf, len, PATH));
	}

	@Override
	public void clearPath() {
		path = new byte[0];
	}

	@Override
	public boolean setQuery(boolean decoded, byte[] buf) {
		return setQuery(decoded, buf, buf == null ? 0 : buf.length);
	}

	/** Takes the first len bytes of buf. */
	@Override
	public boolean setQuery(boolean decoded, byte[] buf, int len) {
		byte[] raw = raw(decoded, buf, len, QUERY);
		if (raw == null || raw.length > QUERY_MAX) {
			return false;
		}
		query = raw;
		return true;
	}

	@Override
	public void clearQuery() {
		query = null;
	}

	// ========== path edits, all on the raw path ========== //
	// Segment i begins at the (i+1)-th '/' of the path: in "/a/b" segment 0 is "/a", 1 is "/b".

	/** Inserts sub (raw) as segment pathSegIndex; index = number of segments appends it. */
	@Override
	public boolean pathInsert(int pathSegIndex, byte[] sub) {
		int at = slashAt(pathSegIndex);
		if (sub == null || (at < 0 && pathSegIndex != slashCount())) {
			return false;
		}
		if (at < 0) {
			at = path.length;
		}
		byte[] newPath = new byte[path.length + 1 + sub.length];
		System.arraycopy(path, 0, newPath, 0, at);
		newPath[at] = '/';
		System.arraycopy(sub, 0, newPath, at + 1, sub.length);
		System.arraycopy(path, at, newPath, at + 1 + sub.length, path.length - at);
		return setRawPath(newPath);
	}

	/**
	 * Replaces each oldSub from segment pathSegIndex to the end of the path by newSub (raw) and
	 * returns how many; -1 (path unchanged) for a missing segment, an empty oldSub or an invalid
	 * result.
	 */
	@Override
	public int pathReplace(int pathSegIndex, byte[] oldSub, byte[] newSub) {
		int from = slashAt(pathSegIndex);
		if (from < 0 || oldSub == null || oldSub.length == 0 || newSub == null) {
			return -1;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(path, 0, from);
		int count = 0;
		for (int i = from; i < path.length;) {
			if (regionMatches(i, oldSub)) {
				out.write(newSub, 0, newSub.length);
				i += oldSub.length;
				count++;
			} else {
				out.write(path[i++]);
			}
		}
		return (count == 0 || setRawPath(out.toByteArray())) ? count : -1;
	}

	/** Position in the raw path of the first sub at or after segment pathSegIndex, or -1. */
	@Override
	public int pathIndexOf(int pathSegIndex, byte[] sub) {
		int from = slashAt(pathSegIndex);
		if (from >= 0 && sub != null) {
			for (int i = from; i + sub.length <= path.length; i++) {
				if (regionMatches(i, sub)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean pathAppend(byte[] buf, int start, int len) {
		if (buf == null || start < 0 || len < 0 || start + len > buf.length) {
			return false;
		}
		byte[] newPath = new byte[path.length + len];
		System.arraycopy(path, 0, newPath, 0, path.length);
		System.arraycopy(buf, start, newPath, path.length, len);
		return setRawPath(newPath);
	}

	/** Removes len bytes of the raw path from position start. */
	@Override
	public boolean pathRemove(int start, int len) {
		if (start < 0 || len < 0 || start + len > path.length) {
			return false;
		}
		byte[] newPath = new byte[path.length - len];
		System.arraycopy(path, 0, newPath, 0, start);
		System.arraycopy(path, start + len, newPath, start, newPath.length - start);
		return setRawPath(newPath);
	}

	@Override
	public boolean pathStartsWith(byte[] sub) {
		return sub != null && sub.length <= path.length && regionMatches(0, sub);
	}

	@Override
	public boolean pathEndsWith(byte[] sub) {
		return sub != null && sub.length <= path.length && regionMatches(path.length - sub.length, sub);
	}

	@Override
	public boolean pathEquals(byte[] sub) {
		return sub != null && sub.length == path.length && regionMatches(0, sub);
	}

	// ========== helpers ========== //

	private boolean regionMatches(int at, byte[] sub) {
		if (at + sub.length > path.length) {
			return false;
		}
		for (int i = 0; i < sub.length; i++) {
			if (path[at + i] != sub[i]) {
				return false;
			}
		}
		return true;
	}

	private int slashCount() {
		int n = 0;
		for (byte b : path) {
			n += (b == '/') ? 1 : 0;
		}
		return n;
	}

	private int slashAt(int index) {
		for (int i = 0; i < path.length && index >= 0; i++) {
			if (path[i] == '/' && index-- == 0) {
				return i;
			}
		}
		return -1;
	}

	private boolean setRawPath(byte[] raw) {
		if (raw == null || raw.length > PATH_MAX || (raw.length > 0 && raw[0] != '/')
				|| invalidAt(raw, 0, raw.length, PATH) >= 0) {
			return false;
		}
		path = raw;
		return true;
	}

	private boolean storeHost(byte[] h, boolean decoded) {
		int type;
		if (h.length > 1 && h[0] == '[' && h[h.length - 1] == ']') {
			if (!isIPv6(h, 1, h.length - 1)) {
				return false;
			}
			type = 6;
		} else {
			if (decoded) {
				h = encode(h, h.length, REGNAME);
			}
			if (h.length == 0 || h.length > HOST_MAX || invalidAt(h, 0, h.length, REGNAME) >= 0) {
				return false;
			}
			type = isIPv4(h, 0, h.length) ? 4 : 1;
		}
		host = h;
		hostType = type;
		return true;
	}

	/** The raw form of the first len bytes of buf, encoded if decoded, or null if invalid. */
	private static byte[] raw(boolean decoded, byte[] buf, int len, int part) {
		if (buf == null || len < 0 || len > buf.length) {
			return null;
		}
		if (decoded) {
			return encode(buf, len, part);
		}
		return invalidAt(buf, 0, len, part) < 0 ? copyOf(buf, 0, len) : null;
	}

	private static byte[] encode(byte[] buf, int len, int part) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(len);
		for (int i = 0; i < len; i++) {
			int b = buf[i];
			if (b >= 0 && (CLASSES[b] & part) != 0) {
				out.write(b);
			} else {
				out.write('%');
				out.write(HEX[(b >> 4) & 0xF]);
				out.write(HEX[b & 0xF]);
			}
		}
		return out.toByteArray();
	}

	/** Index of the first byte that is neither allowed in the part nor a valid %XX, or -1. */
	private static int invalidAt(byte[] b, int from, int end, int part) {
		for (int i = from; i < end; i++) {
			if (b[i] == '%') {
				if (i + 2 >= end || hex(b[i + 1]) < 0 || hex(b[i + 2]) < 0) {
					return i;
				}
				i += 2;
			} else if (b[i] < 0 || (CLASSES[b[i]] & part) == 0) {
				return i;
			}
		}
		return -1;
	}

	private static int hex(byte b) {
		if (b >= '0' && b <= '9') {
			return b - '0';
		}
		if ((b | 0x20) >= 'a' && (b | 0x20) <= 'f') {
			return (b | 0x20) - 'a' + 10;
		}
		return -1;
	}

	private static boolean isScheme(byte[] b, int from, int end) {
		if (end <= from || (b[from] | 0x20) < 'a' || (b[from] | 0x20) > 'z') {
			return false;
		}
		for (int i = from + 1; i < end; i++) {
			int c = b[i];
			if (!(((c | 0x20) >= 'a' && (c | 0x20) <= 'z') || (c >= '0' && c <= '9')
					|| c == '+' || c == '-' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	/** Four dec-octets 0..255 without leading zeros. */
	private static boolean isIPv4(byte[] b, int from, int end) {
		int dots = 0;
		int digits = 0;
		int value = 0;
		for (int i = from; i <= end; i++) {
			if (i == end || b[i] == '.') {
				if (digits == 0 || value > 255 || (digits > 1 && b[i - digits] == '0')) {
					return false;
				}
				dots += (i < end) ? 1 : 0;
				digits = value = 0;
			} else if (b[i] >= '0' && b[i] <= '9' && digits < 3) {
				value = value * 10 + b[i] - '0';
				digits++;
			} else {
				return false;
			}
		}
		return dots == 3;
	}

	/** The text between the brackets: eight h16 groups, or fewer with one "::", an IPv4 tail. */
	private static boolean isIPv6(byte[] b, int from, int end) {
		int groups = 0;
		boolean gap = false;
		int i = from;
		if (end - from >= 2 && b[i] == ':' && b[i + 1] == ':') {
			gap = true;
			i += 2;
		}
		while (i < end) {
			int groupStart = i;
			while (i < end && i - groupStart < 4 && hex(b[i]) >= 0) {
				i++;
			}
			if (i < end && b[i] == '.') {
				return isIPv4(b, groupStart, end) && (gap ? groups + 2 <= 7 : groups + 2 == 8);
			}
			if (i == groupStart) {
				return false;
			}
			groups++;
			if (i == end) {
				break;
			}
			if (b[i++] != ':' || i == end) {
				return false;
			}
			if (b[i] == ':') {
				if (gap) {
					return false;
				}
				gap = true;
				i++;
			}
		}
		return gap ? groups <= 7 : groups == 8;
	}

	private static byte[] form(byte[] raw, boolean decoded) {
		if (raw == null) {
			return null;
		}
		if (!decoded) {
			return raw.clone();
		}
		byte[] out = new byte[length(raw, true)];
		decodeInto(raw, out, 0);
		return out;
	}

	/** Copies the part at offset and returns its length, or -1 when it does not fit. */
	private static int copy(byte[] raw, boolean decoded, byte[] buf, int offset) {
		int n = length(raw, decoded);
		if (offset < 0 || offset + n > buf.length) {
			return -1;
		}
		if (raw != null) {
			if (decoded) {
				decodeInto(raw, buf, offset);
			} else {
				System.arraycopy(raw, 0, buf, offset, n);
			}
		}
		return n;
	}

	private static int length(byte[] raw, boolean decoded) {
		if (raw == null) {
			return 0;
		}
		int n = raw.length;
		if (decoded) {
			for (byte b : raw) {
				n -= (b == '%') ? 2 : 0;
			}
		}
		return n;
	}

	private static void decodeInto(byte[] raw, byte[] out, int offset) {
		for (int i = 0; i < raw.length; i++) {
			if (raw[i] == '%') {
				out[offset++] = (byte) ((hex(raw[i + 1]) << 4) | hex(raw[i + 2]));
				i += 2;
			} else {
				out[offset++] = raw[i];
			}
		}
	}

	private static int put(byte[] buf, int at, byte[] part) {
		System.arraycopy(part, 0, buf, at, part.length);
		return at + part.length;
	}

	private static byte[] copyOf(byte[] b, int from, int end) {
		byte[] out = new byte[end - from];
		System.arraycopy(b, from, out, 0, out.length);
		return out;
	}
}

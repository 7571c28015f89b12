/*
 * Declares a mutable URI that is parsed from bytes, read part by part, and changed through
 * setters, clear calls and path edits. Each part can be fetched as an array, copied into a buffer
 * at an offset, or measured, and most of these calls take a decoded flag. Path edits work by
 * segment index, by a byte range, or by whole-path prefix, suffix and equality tests. Maximum path
 * and query lengths and a parsing-result string are exposed as well.
 */
package qhs.interfaces;

public interface URIParser {

	public abstract boolean pathInsert(int pathSegIndex, byte sub[]);

	public abstract int pathReplace(int pathSegIndex, byte oldSub[], byte newSub[]);

	public abstract int getSchemeLength();

	public abstract boolean setScheme(byte buf[]);

	public abstract byte[] getUserinfo(boolean decoded);

	public abstract boolean setPath(boolean decoded, byte buf[]);

	public abstract void clearScheme();

	public abstract byte[] getHost(boolean decoded);

	public abstract int getQuery(boolean decoded, byte buf[], int offset);

	public abstract boolean pathStartsWith(byte sub[]);

	/**
	 * Like RequestURI.parseQuery, the caller supplies the char buffer used for decoding.
	 */
	public abstract void parseQuery(UFormDataListener formDataListener, char bufForDecoding[]) throws Exception;

	public abstract boolean setQuery(boolean decoded, byte buf[]);

	public abstract int getScheme(byte buf[]);

	public abstract boolean pathAppend(byte buf[], int start, int len);

	public abstract byte[] getURI();

	public abstract int getHost(boolean decoded, byte buf[], int offset);

	public abstract int pathIndexOf(int pathSegIndex, byte sub[]);

	public abstract boolean isRegname();

	/**
	 * Overloads of the setters without a length, taking only the first len bytes of buf.
	 */
	public abstract boolean setQuery(boolean decoded, byte buf[], int len);

	public abstract void clearQuery();

	public abstract int getUserinfo(boolean decoded, byte buf[], int offset);

	public abstract void setPort(int port);

	public abstract int getQueryLength(boolean decoded);

	public abstract boolean pathRemove(int start, int len);

	/**
	 * Overload of parse that takes an offset and a start besides the buffer.
	 */
	public abstract boolean parse(byte buf[], int offset, int start);

	public abstract byte[] getPath(boolean decoded);

	public abstract boolean pathEquals(byte sub[]);

	public abstract void clearPort();

	/**
	 * One setHost overload takes only the bytes; the other also takes the decoded flag.
	 */
	public abstract boolean setHost(byte buf[]);

	public abstract boolean setHost(boolean decoded, byte buf[]);

	public abstract void clearUserinfo();

	public abstract byte[] getScheme();

	public abstract boolean isIPv6Address();

	public abstract int getURI(byte buf[]);

	public abstract int getHostLength(boolean decoded);

	public abstract byte[] getQuery(boolean decoded);

	public abstract int getUserinfoLength(boolean decoded);

	public abstract void clearPath();

	public abstract int getPath(boolean decoded, byte buf[], int offset);

	public abstract int getQueryMaxLength();

	public abstract void clearHost();

	public abstract int getURILength();

	public abstract boolean isIPv4Address();

	public abstract int getPathMaxLength();

	public abstract boolean pathEndsWith(byte sub[]);

	public abstract String getParsingResultString();

	public abstract int getPathLength(boolean decoded);

	public abstract boolean parse(byte buf[]);

	public abstract boolean setUserinfo(boolean decoded, byte buf[]);

	public abstract boolean setPath(boolean decoded, byte buf[], int len);

	public abstract int getPort();

}

package qhs.interfaces;

/**
 * Each URI part is raw bytes and can be fetched as a new array, copied into a caller buffer, or
 * measured. Most getters take the decoded flag, so pass the same value to a part's length call and
 * its copy call.
 */
public interface RequestURI {

	public abstract boolean isRegname();

	public abstract byte[] getUserinfo(boolean decoded);

	public abstract int getUserinfo(boolean decoded, byte buf[], int offset);

	public abstract boolean isIPv6Address();

	public abstract int getPath(boolean decoded, byte buf[], int offset);

	public abstract int getSchemeLength();

	public abstract boolean isIPv4Address();

	public abstract byte[] getPath(boolean decoded);

	public abstract byte[] getScheme();

	public abstract int getHostLength(boolean decoded);

	public abstract int getPathLength(boolean decoded);

	public abstract byte[] getQuery(boolean decoded);

	public abstract int getScheme(byte buf[]);

	public abstract void parseQuery(UFormDataListener listener, char bufForDecoding[]) throws Exception;

	public abstract int getQueryLength(boolean decoded);

	public abstract int getHost(boolean decoded, byte buf[], int offset);

	public abstract int getURILength();

	public abstract byte[] getURI();

	public abstract byte[] getHost(boolean decoded);

	public abstract int getUserinfoLength(boolean decoded);

	public abstract int getURI(byte buf[]);

	public abstract int getPort();

	public abstract int getQuery(boolean decoded, byte buf[], int offset);

}

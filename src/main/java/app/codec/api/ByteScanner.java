/*
 * Declares a scanner over a range of a byte array that returns an int, alongside the result codes
 * that int is compared against.
 */
package app.codec.api;

public interface ByteScanner {

	public int scan(byte[] input, int start, int end);

/**
 * Only groups int result codes; OK is 0 and every other code is negative.
 */
public abstract static class ScanResult {

	public static final int ERROR_MINUS_1040 = -1040;

	public static final int ERROR_MINUS_1090 = -1090;

	public static final int ERROR_MINUS_1060 = -1060;

	public static final int ERROR_MINUS_1080 = -1080;

	public static final int ERROR_MINUS_1010 = -1010;

	public static final int OK = 0;

	public static final int ERROR_MINUS_1050 = -1050;

	public static final int ERROR_MINUS_1030 = -1030;

	public static final int ERROR_MINUS_1070 = -1070;

	public static final int ERROR_MINUS_1020 = -1020;
}
}

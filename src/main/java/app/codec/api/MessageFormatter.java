package app.codec.api;

public interface MessageFormatter {

	String formatLine(int h0, int h1, int h2);

	String formatRecord(CodecFactory h0);

	String formatPriority(int h0, int h1, boolean h2, int h3, int h4);

	String formatArrays(int h0, int h1, int[] h2, int[] h3);

	String formatPair(int h0, int h1);

	String formatCodesWindow(int h0, int h1, int h2);

	String formatHeaders(int h0, int h1, int h2, int h3, int h4, int h5, int h6);

	String formatFour(int h0, int h1, int h2, int h3);

	String formatCodes(int h0, int h1, int h2);

	String formatFive(int h0, int h1, int h2, int h3, int h4);

	String formatWindow(int h0, int h1, int h2, int h3);

}

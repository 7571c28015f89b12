/*
 * Returns a throwable's printed stack trace as a string by printing it into an in-memory stream,
 * or "" if converting the buffer throws.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StackTraceFormatter {
    public static String getStackTrace(Throwable throwable) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(os);
        throwable.printStackTrace(ps);
        try {
            return os.toString();
        } catch (Throwable ignored) {
        } finally {
            ps.close();
        }
        return "";
    }
}

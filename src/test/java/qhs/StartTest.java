/*
 * Runs the program's entry point by reflection and captures what it prints to standard output,
 * then checks that text for help output, a missing server root and several configuration errors.
 * The entry class and method names are read by reflection from private static String fields of
 * Start. The method is called on a new instance with all arguments as one String array. The
 * configuration tests write qhs.conf into a temporary directory that serves as both server root
 * and config directory, starting from the project's example file.
 */
package qhs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start as Start.main runs it (headless, so messages fall back to the console). */
class StartTest {

    static String runEntry(final String... args) throws Exception {
        final Class<?> clazz = Class.forName(constant("ENTRY_CLASS_NAME"));
        final Method method = clazz.getDeclaredMethod(constant("ENTRY_METHOD_NAME"), String[].class);
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make every print reach the buffer and decode back exactly.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            // Wrapping args in Object[] passes the array as the single String[] parameter instead
            // of spreading it over varargs.
            method.invoke(clazz.getDeclaredConstructor().newInstance(), new Object[] { args });
        } finally {
            // Restoring System.out in finally keeps a failing call from leaving output redirected
            // for later tests.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static String constant(final String name) throws Exception {
        final Field field = Start.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    void helpAndBadRootsAreReportedAndEndTheStart() throws Exception {
        assertTrue(runEntry().startsWith("程序运行参数："));
        assertTrue(runEntry("--ServerRoot=/x", "--Help").contains("--NoPrint"));
        // Carriage returns are stripped so the expected text also holds where the line separator
        // is CRLF.
        assertEquals("--ServerRoot参数说明服务器所在的“/nonexistent”目录不存在。\n"
                + "未设置--Config运行参数说明配置文件所在的目录。\n",
                runEntry("--ServerRoot=/nonexistent").replace("\r", ""));
    }

    @Test
    void configurationErrorsAreReportedAndARealStartEndsAtTheFirstCheckedPart(@TempDir final Path dir) throws Exception {
        final String[] args = { "--ServerRoot=" + dir, "--Config=" + dir };
        Files.writeString(dir.resolve("qhs.conf"), "Port \"1\"");
        assertEquals("配置文件“" + dir + "/qhs.conf”格式错误：无效格式（1070）\n", runEntry(args));
        final String good = Files.readString(Path.of("example/config/qhs.conf"));
        // Replacing the 8080 port value with a non-number trips the range check on Port.
        Files.writeString(dir.resolve("qhs.conf"), good.replace("\"8080\"", "\"http\""));
        assertTrue(runEntry(args).contains("Port：“http”不是1到65535之间的整数"));
        Files.writeString(dir.resolve("qhs.conf"), good + ";\nHTTPServiceModules = \"a.B\"");
        assertTrue(runEntry(args).contains("HTTPServiceModules：应为列表"));
        // With ../target changed to ".", the start fails with an IllegalArgumentException, printed
        // only as its class name.
        Files.writeString(dir.resolve("qhs.conf"), good.replace("../target", "."));
        assertEquals("java.lang.IllegalArgumentException\n", runEntry(args));
    }
}

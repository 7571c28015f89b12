package qhs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The start as Start.main runs it (headless, so messages fall back to the console). */
class StartTest {

    static String runEntry(final String... args) throws Exception {
        final Class<?> clazz = Class.forName(constant("ENTRY_CLASS_NAME"));
        final Method method = clazz.getDeclaredMethod(constant("ENTRY_METHOD_NAME"), String[].class);
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            method.invoke(clazz.getDeclaredConstructor().newInstance(), new Object[] { args });
        } finally {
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
        assertEquals("--ServerRoot参数说明服务器所在的“/nonexistent”目录不存在。\n"
                + "未设置--Config运行参数说明配置文件所在的目录。\n",
                runEntry("--ServerRoot=/nonexistent").replace("\r", ""));
    }
}

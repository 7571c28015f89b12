/*
 * Exercises KeyFileResolver.resolveKeyFiles, which takes a message sink, a supplier of key file
 * entries and a callback that asks for a password by path, and returns named elements or null.
 * Each test creates real empty files in a temporary directory and records which paths the callback
 * was asked about. Afterwards it checks the resolver's error code and the messages in the sink.
 */
package qhs.keyfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import qhs.testsupport.RecordingSink;

import app.codec.api.KeyFileEntry;
import app.codec.api.NamedElement;

class KeyFileResolverTest {

    /**
     * Components named like the interface's getters let the record implement KeyFileEntry
     * directly.
     */
    record Entry(String getFilePath, String getPassword, boolean isEnabled) implements KeyFileEntry {
    }

    @TempDir
    Path dir;

    private final List<String> asked = new ArrayList<>();

    private final RecordingSink sink = new RecordingSink();
    private final List<String> messages = sink.messages;

    private final KeyFileResolver resolver = new KeyFileResolver();

    private NamedElement[] resolve(final String typed, final Entry... entries) {
        // The password callback logs the path it was asked about and answers with the given typed
        // value.
        return resolver.resolveKeyFiles(sink, () -> entries, path -> {
            asked.add(path);
            return typed;
        });
    }

    private String file(final String name) throws Exception {
        return Files.createFile(dir.resolve(name)).toString();
    }

    @Test
    void resolvesEnabledEntriesAskingForMissingPasswords() throws Exception {
        final String a = file("a.p12");
        final String b = file("b.p12");

        final NamedElement[] items = resolve("typed", new Entry(a, "pa", true), new Entry(b, null, true),
                new Entry(a, "pa", true), new Entry(dir.resolve("off.p12").toString(), "x", false));

        // The duplicate of a is dropped, the disabled entry skipped; only b's password was asked.
        assertEquals(List.of(b), asked);
        assertEquals(2, items.length);
        // Paths are compared in absolute form.
        assertEquals(new File(a).getAbsolutePath(), items[0].getPath());
        assertEquals("pa", items[0].getPassword());
        assertEquals("typed", items[1].getPassword());
        assertEquals(0, resolver.getErrorCode());
        assertTrue(messages.isEmpty());
    }

    @Test
    void reportsEachFailure() throws Exception {
        final String a = file("a.p12");

        // An empty given password with an empty typed one fails with 1000.
        assertNull(resolve("", new Entry(a, "", true)));
        assertEquals(1000, resolver.getErrorCode());

        // The same file with two different passwords, the second one typed, fails with 1010.
        assertNull(resolve("typed", new Entry(a, "one", true), new Entry(a, null, true)));
        assertEquals(1010, resolver.getErrorCode());

        final String missing = dir.resolve("missing.p12").toString();
        // A path that does not exist fails with 1020, even after a valid entry.
        assertNull(resolve("typed", new Entry(a, "pa", true), new Entry(missing, "pm", true)));
        assertEquals(1020, resolver.getErrorCode());

        // A directory in place of a file fails with 1030.
        assertNull(resolve("typed", new Entry(dir.toString(), "pd", true)));
        assertEquals(1030, resolver.getErrorCode());

        // The resolver and sink are reused across the four calls, and each failure leaves one
        // message in the sink.
        assertEquals(4, messages.size());
        assertTrue(messages.get(0).contains(a) && messages.get(2).contains(missing), messages.toString());
    }
}

package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.codec.api.Context;
import qhs.testsupport.RecordingSink;

class CommandLineArgsTest {

    private final RecordingSink sink = new RecordingSink();
    private final List<String> messages = sink.messages;

    @TempDir
    Path dir;

    @Test
    void serverRootRules() throws Exception {
        final CommandLineArgs args = new CommandLineArgs();
        final File file = Files.createFile(dir.resolve("f")).toFile();
        assertNull(args.parseServerRoot(sink, new String[] { "--ServerRoot=" + dir.resolve("missing") }));
        assertEquals(1010, args.getErrorCode());
        assertNull(args.parseServerRoot(sink, new String[] { "--ServerRoot=" + file }));
        assertEquals(1020, args.getErrorCode());
        assertNull(args.parseServerRoot(sink, new String[] { "--ServerRoot=", "--Other" }));
        assertEquals(1040, args.getErrorCode());
        assertEquals(3, messages.size());
        assertTrue(messages.get(1).contains("不是目录"));
        // A bare option is skipped; the later one wins and ends with a separator.
        assertEquals(dir.toFile().getAbsolutePath() + File.separator,
                args.parseServerRoot(sink, new String[] { "--ServerRoot=", "--ServerRoot=" + dir }));
        assertEquals(0, args.getErrorCode());
    }

    @Test
    void configRulesAndContext() throws Exception {
        final CommandLineArgs args = new CommandLineArgs();
        Context context = args.createContext(sink, new String[] { "--ServerRoot=" + dir, "--NoPrint" });
        assertEquals(2040, args.getErrorCode());
        assertTrue(messages.isEmpty());
        assertTrue(context.noPrint());
        assertFalse(context.helpRequested());
        context = args.createContext(sink, new String[] { "--Config=" + dir.resolve("none") });
        // Only the config code survives; the missing server root shows in the context alone.
        assertEquals(2010, args.getErrorCode());
        assertNull(context.serverRoot());
        assertEquals(2, messages.size());
        context = args.createContext(sink, new String[] { "--Help", "--ServerRoot=" + dir });
        assertTrue(context.helpRequested());
        assertNull(context.serverRoot());
        assertTrue(messages.get(2).startsWith("提示:"));
        // A config option that parses leaves the server root's code in place.
        args.createContext(sink, new String[] { "--ServerRoot=" + dir.resolve("none"), "--Config=" + dir });
        assertEquals(1010, args.getErrorCode());
    }
}

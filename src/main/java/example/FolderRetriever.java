/*
 * Serves files from one root folder. retrieve resolves the request path against the root and
 * returns null for anything that normalizes outside it or is not a regular file; otherwise it
 * opens a read-only FileChannel wrapped in a File. The File owns that channel until close is
 * called, and its size and read turn IOExceptions into -1. update swaps the root at run time, and
 * the field is volatile so later retrieve calls see the new root.
 */
package example;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import qhs.interfaces.Connection;
import qhs.interfaces.File;
import qhs.interfaces.FileRetriever;
import qhs.interfaces.ThreadContext;

/**
 * Example FileRetriever plug-in: serves the files of one folder, set by update(folder).
 */
public class FolderRetriever implements FileRetriever {

    /**
     * Starts at the working directory, absolute and normalized, so the startsWith check compares
     * normalized paths.
     */
    private volatile Path root = Paths.get(".").toAbsolutePath().normalize();

    @Override
    public void initialize() {
    }

    @Override
    public File retrieve(final ThreadContext context, final Connection connection, final String path) throws IOException {
        // The leading slash is dropped so resolve treats the path as relative; e.g. root /srv with
        // /a/../b.txt gives /srv/b.txt, while /../x normalizes to /x, which the next check
        // rejects.
        final Path file = root.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return null;
        }
        final FileChannel channel = FileChannel.open(file, StandardOpenOption.READ);
        // Read once at open, so lastModified keeps this value even if the file changes later.
        final long lastModified = Files.getLastModifiedTime(file).toMillis();
        return new File() {
            public void close() {
                try {
                    channel.close();
                } catch (final IOException e) {
                }
            }

            public long size() {
                try {
                    return channel.size();
                } catch (final IOException e) {
                    // The File methods declare no exceptions, so errors come back as -1.
                    return -1;
                }
            }

            public int read(final ByteBuffer output) {
                try {
                    return channel.read(output);
                } catch (final IOException e) {
                    // -1 is also what FileChannel.read returns at end of file, so an I/O error
                    // looks like end of stream to callers.
                    return -1;
                }
            }

            public boolean isClosed() {
                return !channel.isOpen();
            }

            public long lastModified() {
                return lastModified;
            }
        };
    }

    @Override
    public void finish() {
    }

    /** The command is the folder to serve. */
    @Override
    public String update(final String cmd) {
        // A relative cmd resolves against the working directory; it is not checked to exist, so
        // under a missing folder retrieve finds no regular files and returns null.
        root = Paths.get(cmd).toAbsolutePath().normalize();
        return "ok";
    }
}

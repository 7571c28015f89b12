package qhs.testsupport;

import example.FolderRetriever;
import qhs.interfaces.Connection;
import qhs.interfaces.File;
import qhs.interfaces.ThreadContext;

/**
 * A test plug-in: the example FolderRetriever that keeps the body of the last request it saw and
 * whether its connection was TLS, and fails on /fail.
 */
public class RecordingRetriever extends FolderRetriever {

    public static volatile byte[] lastBody;
    public static volatile boolean lastSsl;

    @Override
    public File retrieve(final ThreadContext context, final Connection connection, final String path)
            throws java.io.IOException {
        lastBody = context.getRequest().getPayloadBody();
        lastSsl = connection.isSSLConnection();
        if (path.equals("/fail")) {
            throw new IllegalStateException("failed");
        }
        return super.retrieve(context, connection, path);
    }
}

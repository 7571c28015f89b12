package qhs.testsupport;

import example.FolderRetriever;
import qhs.interfaces.Connection;
import qhs.interfaces.File;
import qhs.interfaces.ThreadContext;

/** A test plug-in: the example FolderRetriever that keeps the body of the last request it saw, and fails on /fail. */
public class RecordingRetriever extends FolderRetriever {

    public static volatile byte[] lastBody;

    @Override
    public File retrieve(final ThreadContext context, final Connection connection, final String path)
            throws java.io.IOException {
        lastBody = context.getRequest().getPayloadBody();
        if (path.equals("/fail")) {
            throw new IllegalStateException("failed");
        }
        return super.retrieve(context, connection, path);
    }
}

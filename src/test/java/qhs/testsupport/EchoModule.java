/*
 * Echoes each WebSocket message back on its own stream and appends events to the static seen
 * buffer. detectedNewStream notes the request path, and invoke collects one read's text and binary
 * fragments into a single buffer before replying. update and clear answer for the tests to
 * inspect.
 */
package qhs.testsupport;

import java.io.ByteArrayOutputStream;

import qhs.interfaces.Connection;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.WSServiceModule;
import qhs.interfaces.WebSocketListener;
import qhs.interfaces.WebSocketStream;

/** A test plug-in: sends each text or binary message back on its stream; notes what it saw. */
public class EchoModule implements WSServiceModule {

    /**
     * Static and shared by every instance and thread, and nothing here resets it, so tests see
     * entries from earlier streams too.
     */
    public static final StringBuffer seen = new StringBuffer();

    @Override
    public void detectedNewStream(final ThreadContext context, final Connection connection, final WebSocketStream ws) {
        seen.append("new ").append(new String(context.getRequest().getRequestURI().getPath(true))).append(' ');
    }

    @Override
    public boolean invoke(final ThreadContext context, final Connection connection, final WebSocketStream ws)
            throws Throwable {
        final ByteArrayOutputStream message = new ByteArrayOutputStream();
        // A one-element array lets the anonymous listener set a flag that invoke reads afterwards.
        final boolean[] text = new boolean[1];
        ws.read(new WebSocketListener() {
            public void onText(final byte[] bytes, final int len) {
                text[0] = true;
                message.write(bytes, 0, len);
            }

            public void onBinary(final byte[] bytes, final int len) {
                message.write(bytes, 0, len);
            }

            public void onClose() {
                seen.append("close ");
            }

            public void detectedFrameSize(final int len) {
            }
        }, new byte[4096]);
        // If any text fragment arrived, the whole buffer goes back as text, even bytes that came
        // as binary. An empty binary read sends nothing.
        if (text[0]) {
            ws.writeText(message.toByteArray());
        } else if (message.size() > 0) {
            ws.writeBinary(message.toByteArray());
        }
        return true;
    }

    @Override
    public String update(final String cmd) {
        return "echo " + cmd;
    }

    @Override
    public void clear() {
        seen.append("clear");
    }
}

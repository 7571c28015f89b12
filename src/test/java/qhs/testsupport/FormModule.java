/*
 * Serves module "form" by parsing the request into "name=value;" or "part;" text and answering 201
 * with that text and an x-module header. The path suffix picks the branch before the method does,
 * so /fail and /call win over GET or POST. Fields is the one listener for both query and body
 * parsing and writes into the shared StringBuilder. push answers a pushed request, and clear
 * records the ID.
 */
package qhs.testsupport;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qhs.interfaces.Connection;
import qhs.interfaces.HTTPRequest;
import qhs.interfaces.HTTPServiceModule;
import qhs.interfaces.MFormDataListener;
import qhs.interfaces.MFormDataParser;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.UFormDataListener;
import qhs.sys.ResponseHeaderCreater;

/**
 * A test plug-in, module "form": answers 201 with what it parsed ("name=value;" from the query on
 * GET, from an urlencoded body on POST, "part;" from a multipart body on POST to /form/m); /form/call?ID.METHOD
 * calls that plug-in through the invoker; /form/fail throws; /form/push pushes /form/pushed (HTTP/2).
 */
public class FormModule implements HTTPServiceModule {

    /**
     * Copy-on-write list, so server threads can add while a test reads it.
     */
    public static final List<String> cleared = new CopyOnWriteArrayList<>();

    /** The same module under the ID "other". */
    public static class Other extends FormModule {
        @Override
        public String getID() {
            return "other";
        }
    }

    @Override
    public String getID() {
        return "form";
    }

    @Override
    public String update(final String cmd) {
        return getID() + " got " + cmd;
    }

    @Override
    public void invoke(final ThreadContext context, final Connection connection) throws Throwable {
        final HTTPRequest request = context.getRequest();
        final String path = new String(request.getRequestURI().getPath(true), StandardCharsets.UTF_8);
        final StringBuilder out = new StringBuilder();
        final Fields fields = new Fields(out);
        if (path.endsWith("/fail")) {
            throw new IllegalStateException("module failed");
        } else if (path.endsWith("/call")) {
            // The query "ID.METHOD" is split on dots; for example "5.update" calls invoke(5,
            // "update", "hi", null). A missing dot or a non-numeric ID throws inside the try and
            // ends up in the body as "error: ...".
            final String[] call = new String(request.getRequestURI().getQuery(true), StandardCharsets.UTF_8).split("\\.");
            try {
                out.append(context.getServerStatus().getSysObjInvoker().invoke(Long.parseLong(call[0]), call[1], "hi", null));
            } catch (final Throwable e) {
                out.append("error: ").append(e);
            }
        } else if (path.endsWith("/push")) {
            out.append(context.push("/form/pushed".getBytes(StandardCharsets.UTF_8)));
        } else if (request.isGET()) {
            request.getRequestURI().parseQuery(fields, context.getTempCharBuffer());
        } else if (path.endsWith("/m")) {
            // The two-argument overload, with a byte buffer, handles a multipart body. The
            // urlencoded branch below also takes a char buffer for decoded names and values.
            request.parsePayloadBody(fields, context.getTempByteBuffer());
        } else {
            request.parsePayloadBody(fields, context.getTempByteBuffer(), context.getTempCharBuffer());
        }
        // The status and header are set only after parsing, and the whole body is sent in one
        // call.
        context.getResponse().setStatusCode(201);
        context.getResponse().addHeader(ResponseHeaderCreater.create("x-module", getID()));
        context.getResponse().tryToSendPartOfPayloadBody(out.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void push(final ThreadContext context, final Connection connection) throws Throwable {
        // The body is "true pushed" or "false pushed", depending on isPushing.
        context.getPushedResponse().tryToSendPartOfPayloadBody((context.isPushing() + " pushed").getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void clear() {
        cleared.add(getID());
    }

    /**
     * Receives callbacks from both the urlencoded and the multipart parser and appends them to one
     * builder. A name and a value give "a=1;". Each multipart chunk is decoded as UTF-8, and a ';'
     * closes each part. Part headers are ignored. Returning true each time lets parsing go on.
     */
    private static final class Fields implements UFormDataListener, MFormDataListener {
        private final StringBuilder out;

        Fields(final StringBuilder out) {
            this.out = out;
        }

        public boolean parsedName(final char[] buf, final int len) {
            out.append(buf, 0, len).append('=');
            return true;
        }

        public boolean parsedValue(final char[] buf, final int len) {
            out.append(buf, 0, len).append(';');
            return true;
        }

        public boolean readingBodyArea(final byte[] buf, final int len) {
            out.append(new String(buf, 0, len, StandardCharsets.UTF_8));
            return true;
        }

        public boolean readBodyArea() {
            out.append(';');
            return true;
        }

        public boolean parsedHeaders(final MFormDataParser.Header[] headers, final int numHeaders) {
            return true;
        }
    }
}

/*
 * Records every debug callback as one string in a static list that tests read afterwards. Each
 * output method maps to a short kind word through add, while initialize and finish add just their
 * own name.
 */
package qhs.testsupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qhs.interfaces.DebugOutputer;

/** A test plug-in that keeps what it is given, as "kind contextID message" ("initialize", "finish" alone). */
public class RecordingDebugOutputer implements DebugOutputer {

    /**
     * Shared by all instances and never cleared here; copy-on-write allows server threads to add
     * while a test reads.
     */
    public static final List<String> records = new CopyOnWriteArrayList<>();

    /**
     * For example, add("request", 7, "GET /") stores "request 7 GET /".
     */
    private static void add(final String kind, final long contextID, final String message) {
        records.add(kind + " " + contextID + " " + message);
    }

    @Override
    public void initialize() {
        records.add("initialize");
    }

    @Override
    public void finish() {
        records.add("finish");
    }

    @Override
    public void output(final long contextID, final String message) {
        add("output", contextID, message);
    }

    @Override
    public void outputRequest(final long contextID, final String message) {
        add("request", contextID, message);
    }

    @Override
    public void outputResponse(final long contextID, final String message) {
        add("response", contextID, message);
    }

    @Override
    public void outputReceivedFrame(final long contextID, final String message) {
        add("received", contextID, message);
    }

    @Override
    public void outputSendingFrame(final long contextID, final String message) {
        add("sending", contextID, message);
    }

    /**
     * The dynamic table state messages are stored under the shorter kinds "requestTable" and
     * "responseTable".
     */
    @Override
    public void outputRequestDynamicTableState(final long contextID, final String message) {
        add("requestTable", contextID, message);
    }

    @Override
    public void outputResponseDynamicTableState(final long contextID, final String message) {
        add("responseTable", contextID, message);
    }
}

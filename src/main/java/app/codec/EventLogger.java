/*
 * Logs outgoing HEADERS, CONTINUATION and DATA frames. Each log method packs the end flags into an
 * int, formats the frame with the MessageFormatter, and passes the text with the current thread's
 * id to the Logger sink. The class also keeps parallel name and description arrays and a running
 * total of DATA sizes. The no-arg constructor leaves formatter and sink null, so initialize must
 * run before any log method; initialize also clears the arrays and the total.
 */
package app.codec;

import app.codec.api.BodyStream;
import app.codec.api.Logger;
import app.codec.api.MessageFormatter;

public class EventLogger implements BodyStream {
    private String[] names;
    private String[] descriptions;
    private int count;
    private MessageFormatter formatter;
    private Logger sink;

    public int getCount() {
        return count;
    }

    @Override
    public void logHeaders(int id, boolean endHeaders, boolean endStream, int size) {
        // Bit 4 records endHeaders and bit 1 records endStream, so both set gives 5.
        int flags = 0;
        if (endHeaders) flags |= 4;
        if (endStream) flags |= 1;

        // The four -1 arguments fill the HEADERS fields this log has no value for (pad length,
        // exclusive, stream dependency, weight).
        String msg = formatter.formatHeaders(flags, id, -1, -1, -1, -1, size);
        sink.logSendingFrame(Thread.currentThread().getId(), msg);
    }

    public EventLogger() {
        names = new String[0];
        descriptions = new String[0];
        count = 0;
        formatter = null;
        sink = null;
    }

    @Override
    public void logContinuation(int id, boolean endHeaders, boolean endStream, int size) {
        int flags = 0;
        if (endHeaders) flags |= 4;
        if (endStream) flags |= 1;

        String msg = formatter.formatContinuation(flags, id, size);
        sink.logSendingFrame(Thread.currentThread().getId(), msg);
    }

    public String[] getDescriptions() {
        // The array is copied so callers can't change the stored one, but the strings in it are
        // shared.
        return descriptions.clone();
    }

    @Override
    public void logData(int id, boolean endStream, int size) {
        int flags = 0;
        if (endStream) flags |= 1;

        // DATA carries only the endStream bit, so flags here is 0 or 1.
        String msg = formatter.formatData(flags, id, size, -1);
        sink.logSendingFrame(Thread.currentThread().getId(), msg);
        // Only logData adds to count, so sizes 3 and 4 give 7. The int addition is unchecked and
        // can wrap.
        count = count + size;
    }

    public String[] getNames() {
        return names.clone();
    }

    /**
     * Grows both arrays by one on each call and copies the old contents, so names[i] and
     * descriptions[i] stay paired. Duplicate names are kept, and n calls copy O(n²) elements in
     * total.
     */
    @Override
    public void addEntry(String name, String description) {
        String[] newNames = new String[names.length + 1];
        System.arraycopy(names, 0, newNames, 0, names.length);
        newNames[newNames.length - 1] = name;
        names = newNames;

        String[] newDescs = new String[descriptions.length + 1];
        System.arraycopy(descriptions, 0, newDescs, 0, descriptions.length);
        newDescs[newDescs.length - 1] = description;
        descriptions = newDescs;
    }

    public void initialize(MessageFormatter formatter, Logger sink) {
        names = new String[0];
        descriptions = new String[0];
        count = 0;
        this.formatter = formatter;
        this.sink = sink;
    }
}

/*
 * Holds up to a fixed number of streams, each stored with a matching WebSocketStream adapter at
 * the same index of two parallel arrays, plus one selected stream and adapter pair.
 * selectOrCreateStream looks a stream up by identifier or builds one through the StreamFactory,
 * wraps it in DelegatingWebSocket and pairs it with a DelegatingWebSocketStream; selectStream only
 * looks up. removeStream and clearStreams drop the selection when they remove the selected stream,
 * and every public method locks the pool instance.
 */
package app.codec;

import qhs.interfaces.WebSocketStream;
import app.codec.api.WebSocketSession;
import app.codec.api.FrameStream;

public class StreamPool {

    private WebSocketStream currentAdapter;
    private final WebSocketOptions options;

    /**
     * Builds the raw stream for one identifier; it is handed the pool itself along with the
     * session, connection and options.
     */
    public interface StreamFactory {

        FrameStream create(
                WebSocketSession parent,
                DelegatingConnection connection,
                StreamPool streamCollection,
                int streamIdentifier,
                WebSocketOptions options);

    }

    public static class DefaultStreamFactory implements StreamFactory {

        public DefaultStreamFactory() {
            super();
        }

        @Override
        public FrameStream create(WebSocketSession parent,
                                  DelegatingConnection connection, StreamPool streamCollection,
                                  int streamIdentifier, WebSocketOptions options) {
            return new qhs.codec.WebSocketSession(
                    parent, connection, streamCollection, streamIdentifier, options);
        }

    }

    private final StreamFactory factory;
    private int streamCount = 0;
    /**
     * Slots 0..streamCount-1 are filled in creation order and later slots are null; adapters[i]
     * always belongs to streams[i].
     */
    private final FrameStream[] streams;
    private FrameStream currentStream = null;
    private final WebSocketStream[] adapters;

    /**
     * Returns a new array of the filled slots; the stream objects themselves are shared, not
     * copied.
     */
    public synchronized FrameStream[] getStreams() {
        FrameStream[] result = new FrameStream[streamCount];
        for (int i = 0; i < result.length; i++) {
            result[i] = streams[i];
        }
        return result;
    }

    public StreamPool(WebSocketOptions options) {
        // Default capacity is 20 streams.
        this(new DefaultStreamFactory(), 20, options);
    }

    public StreamPool(final int capacity,
                      WebSocketOptions options) {
        this(new DefaultStreamFactory(), capacity, options);
    }

    /**
     * The capacity fixes both array lengths; with 0, selectOrCreateStream can never create a
     * stream and returns false.
     */
    public StreamPool(final StreamFactory factory,
                      final int capacity,
                      WebSocketOptions options) {
        super();
        this.currentAdapter = null;
        this.factory = factory;
        this.streams = new FrameStream[capacity];
        this.adapters = new WebSocketStream[capacity];
        this.streamCount = 0;
        this.options = options;
    }

    public synchronized WebSocketStream[] getAdapters() {
        WebSocketStream[] result = new WebSocketStream[streamCount];
        for (int i = 0; i < result.length; i++) {
            result[i] = adapters[i];
        }
        return result;
    }

    public synchronized void clearStreams() {
        this.currentStream = null;
        this.currentAdapter = null;
        for (int i = 0; i < streamCount; i++) {
            if (streams[i] != null) {
                streams[i] = null;
                adapters[i] = null;
            }
        }
        streamCount = 0;
    }

    /**
     * Finds the first stream with this identifier, then shifts later entries left to keep their
     * order and nulls the freed last slot; e.g. ids [1, 2, 3] minus 2 becomes [1, 3] with count 2.
     * An unknown identifier changes nothing.
     */
    public synchronized void removeStream(int streamIdentifier) {
        if (0 < this.streamCount) {
            int index = -1;
            for (int i = 0; i < this.streamCount; i++) {
                if (this.streams[i].getStreamIdentifier() == streamIdentifier) {
                    if (this.streams[i] == this.currentStream) {
                        this.currentStream = null;
                        this.currentAdapter = null;
                    }
                    index = i;
                    break;
                }
            }
            if (0 <= index) {
                for (; index < this.streamCount - 1; index++) {
                    this.streams[index] = this.streams[index + 1];
                    this.adapters[index] = this.adapters[index + 1];
                }
                this.streams[index] = null;
                this.adapters[index] = null;
                this.streamCount--;
            }
        }
    }

    public synchronized int getCapacity() {
        return streams.length;
    }

    public synchronized boolean selectOrCreateStream(
            WebSocketSession session,
            DelegatingConnection connection,
            int streamIdentifier) {
        // The selection is cleared first, so when the pool is full and false is returned no stream
        // is current.
        this.currentStream = null;
        this.currentAdapter = null;

        for (int i = 0; i < this.streamCount; i++) {
            if (this.streams[i].getStreamIdentifier() == streamIdentifier) {
                this.currentStream = this.streams[i];
                this.currentAdapter = this.adapters[i];
                return true;
            }
        }

        if (this.streamCount < streams.length) {
            // The wrapper, not the factory's object, is what gets stored and later returned by
            // getCurrentStream.
            DelegatingWebSocket webSocket = new DelegatingWebSocket(
                    factory.create(session, connection, this, streamIdentifier, this.options)
            );
            this.streams[this.streamCount] = webSocket;
            this.adapters[this.streamCount] = new DelegatingWebSocketStream(session, webSocket);
            this.currentStream = this.streams[this.streamCount];
            this.currentAdapter = this.adapters[this.streamCount];
            this.streamCount++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like selectOrCreateStream without creation: an unknown identifier leaves both current fields
     * null.
     */
    public synchronized void selectStream(int streamIdentifier) {
        this.currentStream = null;
        this.currentAdapter = null;
        for (int i = 0; i < this.streamCount; i++) {
            if (this.streams[i].getStreamIdentifier() == streamIdentifier) {
                this.currentStream = this.streams[i];
                this.currentAdapter = this.adapters[i];
                break;
            }
        }
    }

    public synchronized FrameStream getCurrentStream() {
        return this.currentStream;
    }

    public synchronized WebSocketStream getCurrentAdapter() {
        return this.currentAdapter;
    }

    /**
     * Same copy as getAdapters.
     */
    public synchronized WebSocketStream[] getAdapterCopy() {
        WebSocketStream[] result = new WebSocketStream[this.streamCount];
        for (int i = 0; i < result.length; i++) {
            result[i] = this.adapters[i];
        }
        return result;
    }

    public synchronized int getStreamCount() {
        return this.streamCount;
    }

}

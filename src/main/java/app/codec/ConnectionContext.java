package app.codec;

import java.nio.channels.SelectionKey;

import qhs.interfaces.Connection;
import app.codec.api.Element2;
import app.codec.api.Frame;
import app.codec.api.FrameDecoder;
import app.codec.api.IoControl;
import app.codec.api.OutputSender;

/**
 * The state of one client connection: its socket element, the element in front of it, the
 * connection seen by modules and the request counters. The server core fills the public fields.
 */
public class ConnectionContext {

	public IoControl ioControl;

	public OutputSender sender;

	public Frame pending;

	public FrameDecoder goAwaySender;

	public int maxChunkLength;

	public StreamPool streamPool;

	/** The GOAWAY that closing sends: the last stream processed and the error code. */
	public int lastStreamId;

	public int errorCode;

	private final Element2 channel;

	private final SelectionKey key;

	private Element2 element;

	private Connection connection;

	private long sleepTime;

	private int maxRequestTimes;

	private int requestCount;

	private boolean closed;

	public ConnectionContext(Element2 channel, SelectionKey key) {
		this.channel = channel;
		this.key = key;
		this.element = channel;
	}

	public synchronized Element2 getChannel() {
		return channel;
	}

	public synchronized SelectionKey getKey() {
		return key;
	}

	public synchronized Element2 getElement() {
		return element;
	}

	public synchronized void setElement(Element2 element) {
		this.element = element;
	}

	public synchronized Connection getConnection() {
		return connection;
	}

	public synchronized void setConnection(Connection connection) {
		this.connection = connection;
	}

	public synchronized long getSleepTime() {
		return sleepTime;
	}

	public synchronized void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}

	public synchronized void addRequestMaxTimes(int value) {
		maxRequestTimes += value;
	}

	public synchronized int getMaxRequestTimes() {
		return maxRequestTimes;
	}

	public synchronized int getRequestCount() {
		return requestCount;
	}

	/** Counts one more request; returns the count. */
	public synchronized int countRequest() {
		return ++requestCount;
	}

	public synchronized void markClosed() {
		closed = true;
	}

	/**
	 * Starts the counters over for the protocol the connection switches to.
	 */
	public synchronized void reset() {
		requestCount = 0;
		closed = false;
	}
}

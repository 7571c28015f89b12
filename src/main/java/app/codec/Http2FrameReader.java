package app.codec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import app.codec.api.MessageFormatter;
import qhs.interfaces.Connection;
import qhs.interfaces.ReadableDataDetecter;
import qhs.interfaces.SocketChannelRW;

/**
 * Reads HTTP/2 frames (RFC 9113 section 4) through a SocketChannelRW: the 9-byte header, then the
 * payload, at most MAX_FRAME_SIZE bytes. The padding of DATA, HEADERS and PUSH_PROMISE and the
 * priority fields of HEADERS are stripped, and HEADERS with its CONTINUATION frames comes as one
 * HEADERS frame with END_HEADERS set. With a DebugOutputer, each frame read goes to it as the
 * formatter renders it.
 */
public class Http2FrameReader {

	/** Our SETTINGS_MAX_FRAME_SIZE: the initial value, which we never raise. */
	public static final int MAX_FRAME_SIZE = 16384;

	public static final int PROTOCOL_ERROR = 1;
	public static final int FRAME_SIZE_ERROR = 6;

	private final SocketChannelRW rw;
	private final ReadableDataDetecter detecter;
	private final long idle;
	private final Connection connection;
	private final SocketChannel channel;
	private final DebugOutputLogger logger;
	private final MessageFormatter formatter;
	/** Bytes read and not yet taken, open for reading. */
	private final ByteBuffer in = ByteBuffer.allocate(9 + MAX_FRAME_SIZE).flip();

	/** The frame last read: its type, flags, stream, length on the wire and payload without padding. */
	public int type, flags, streamId, length;
	public byte[] payload;

	/** first: bytes already read from the channel (the preface, or more). */
	public Http2FrameReader(SocketChannelRW rw, Connection connection, SocketChannel channel, ReadableDataDetecter detecter,
			long idle, byte[] first, int from, int to, DebugOutputLogger logger, MessageFormatter formatter) {
		this.rw = rw;
		this.detecter = detecter;
		this.idle = idle;
		this.connection = connection;
		this.channel = channel;
		this.logger = logger;
		this.formatter = formatter;
		in.clear();
		in.put(first, from, to - from).flip();
	}

	/** Whether bytes are read and not yet taken. */
	public boolean hasBuffered() {
		return in.hasRemaining();
	}

	/** Reads the client's connection preface; false when other bytes come. */
	public boolean preface(byte[] preface) throws Throwable {
		if (!fill(preface.length)) {
			return false;
		}
		byte[] b = new byte[preface.length];
		in.get(b);
		return Arrays.equals(b, preface);
	}

	/** Reads the next frame: 0, -1 at the end of input, or the error code of the connection error. */
	public int read() throws Throwable {
		int r = readOne();
		if (r != 0 || type != 1 && type != 9) {
			return r;
		}
		if (type == 9) {
			return PROTOCOL_ERROR;
		}
		if ((flags & 4) == 0) {
			int headersFlags = flags, stream = streamId, total = length;
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			block.write(payload);
			do {
				if ((r = readOne()) != 0) {
					return r;
				}
				if (type != 9 || streamId != stream) {
					return PROTOCOL_ERROR;
				}
				block.write(payload);
				total += length;
			} while ((flags & 4) == 0);
			type = 1;
			flags = headersFlags | 4;
			length = total;
			payload = block.toByteArray();
		}
		return 0;
	}

	private int readOne() throws Throwable {
		if (!fill(9)) {
			return -1;
		}
		length = (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | in.get() & 0xff;
		type = in.get() & 0xff;
		flags = in.get() & 0xff;
		streamId = in.getInt() & 0x7fffffff;
		if (length > MAX_FRAME_SIZE) {
			return FRAME_SIZE_ERROR;
		}
		if (!fill(length)) {
			return -1;
		}
		int from = in.position(), to = from + length, pad = -1;
		in.position(to);
		if ((flags & 8) != 0 && (type == 0 || type == 1 || type == 5)) {
			// PADDED: the pad length, then the padding at the end
			if (from == to || (to -= pad = in.get(from++) & 0xff) < from) {
				return PROTOCOL_ERROR;
			}
		}
		if ((flags & 0x20) != 0 && type == 1 && (from += 5) > to) {
			return PROTOCOL_ERROR;
		}
		payload = Arrays.copyOfRange(in.array(), from, to);
		if (logger.getSink() != null) {
			final String frame = format(pad, from);
			if (frame != null) {
				logger.logReceivedFrame(frame);
			}
		}
		return 0;
	}

	/** The frame just read as the formatter renders it; null for an unknown type. */
	private String format(int pad, int from) {
		int size = payload.length;
		switch (type) {
		case 0:
			return formatter.formatData(flags, streamId, size, pad);
		case 1:
			boolean priority = (flags & 0x20) != 0;
			byte[] b = in.array();
			return formatter.formatHeaders(flags, streamId, pad, priority ? (b[from - 5] & 0xff) >>> 7 : -1,
					priority ? ByteBuffer.wrap(b).getInt(from - 5) & 0x7fffffff : -1, priority ? (b[from - 1] & 0xff) + 1 : -1, size);
		case 2:
			return formatter.formatPriority(flags, streamId, int32(0) < 0, int32(0) & 0x7fffffff, size < 5 ? 0 : (payload[4] & 0xff) + 1);
		case 3:
			return formatter.formatRstStream(streamId, int32(0));
		case 4:
			int[] ids = new int[size / 6], values = new int[size / 6];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = (payload[6 * i] & 0xff) << 8 | payload[6 * i + 1] & 0xff;
				values[i] = int32(6 * i + 2);
			}
			return formatter.formatSettings(flags, streamId, ids, values);
		case 5:
			return formatter.formatPushPromise(flags, streamId, int32(0) & 0x7fffffff, Math.max(size - 4, 0));
		case 6:
			return formatter.formatPing(flags, streamId, size);
		case 7:
			return formatter.formatGoAway(flags, streamId, int32(0) & 0x7fffffff, int32(4), Math.max(size - 8, 0));
		case 8:
			return formatter.formatWindowUpdate(flags, streamId, int32(0) & 0x7fffffff);
		case 9:
			return formatter.formatContinuation(flags, streamId, size);
		default:
			return null;
		}
	}

	/** The payload's 32-bit integer at i, 0 past its end. */
	private int int32(int i) {
		return i + 4 <= payload.length ? ByteBuffer.wrap(payload).getInt(i) : 0;
	}

	/** Reads until n bytes wait; false at the end of input. */
	private boolean fill(int n) throws Throwable {
		while (in.remaining() < n) {
			// a frame left unfinished for the connection's idle time ends it
			if (!detecter.detect(channel, idle)) {
				return false;
			}
			in.compact();
			int r = rw.read(connection, null, in, channel);
			in.flip();
			if (r < 0) {
				return false;
			}
		}
		return true;
	}
}

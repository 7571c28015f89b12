package app.codec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import qhs.interfaces.Connection;
import qhs.interfaces.SocketChannelRW;

/**
 * Reads HTTP/2 frames (RFC 9113 section 4) through a SocketChannelRW: the 9-byte header, then the
 * payload, at most MAX_FRAME_SIZE bytes. The padding of DATA, HEADERS and PUSH_PROMISE and the
 * priority fields of HEADERS are stripped, and HEADERS with its CONTINUATION frames comes as one
 * HEADERS frame with END_HEADERS set.
 */
public class Http2FrameReader {

	/** Our SETTINGS_MAX_FRAME_SIZE: the initial value, which we never raise. */
	public static final int MAX_FRAME_SIZE = 16384;

	public static final int PROTOCOL_ERROR = 1;
	public static final int FRAME_SIZE_ERROR = 6;

	private final SocketChannelRW rw;
	private final Connection connection;
	private final SocketChannel channel;
	/** Bytes read and not yet taken, open for reading. */
	private final ByteBuffer in = ByteBuffer.allocate(9 + MAX_FRAME_SIZE).flip();

	/** The frame last read: its type, flags, stream, length on the wire and payload without padding. */
	public int type, flags, streamId, length;
	public byte[] payload;

	/** first: bytes already read from the channel (the preface, or more). */
	public Http2FrameReader(SocketChannelRW rw, Connection connection, SocketChannel channel, byte[] first, int from,
			int to) {
		this.rw = rw;
		this.connection = connection;
		this.channel = channel;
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
		int from = in.position(), to = from + length;
		in.position(to);
		if ((flags & 8) != 0 && (type == 0 || type == 1 || type == 5)) {
			// PADDED: the pad length, then the padding at the end
			if (from == to || (to -= in.get(from++) & 0xff) < from) {
				return PROTOCOL_ERROR;
			}
		}
		if ((flags & 0x20) != 0 && type == 1 && (from += 5) > to) {
			return PROTOCOL_ERROR;
		}
		payload = Arrays.copyOfRange(in.array(), from, to);
		return 0;
	}

	/** Reads until n bytes wait; false at the end of input. */
	private boolean fill(int n) throws Throwable {
		while (in.remaining() < n) {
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

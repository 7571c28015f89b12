/*
 * Tests WebSocket messages carried in HTTP/2 DATA frames. Outgoing text is written through a proxy
 * Element2 into the sent buffer. Incoming masked client frames are fed to a FrameStream and
 * delivered to a listener that logs into heard. Both tests share one WebSocketOptions built from
 * twenty nulls and a session proxy. The proxy's getContext returns a ConnectionContext with a
 * 4096-byte chunk limit, and its isOpen returns true.
 */
package qhs.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.codec.ConnectionContext;
import app.codec.DebugOutputLogger;
import app.codec.StreamPool;
import app.codec.ThreadBufferPool;
import app.codec.WebSocketOptions;
import app.codec.api.Element2;
import app.codec.api.FrameStream;
import qhs.interfaces.WebSocketListener;

class WebSocketSessionTest {

	final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	final StringBuilder heard = new StringBuilder();

	@Test
	void writeTextAndWriteBinaryTakeOffsetAndLength() throws Throwable {
		// Stream id 3 shows up in the last four bytes of each nine-byte frame header checked
		// below.
		WebSocketSession stream = new WebSocketSession(socket(), null, new StreamPool(options), 3, options);

		byte[] data = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
		// The header frame has a 3-byte length of 2, type 0, flags 0 and stream 3, followed by
		// 0x81 (FIN plus text opcode 1) and an unmasked length 3, as frames sent by the server are
		// unmasked.
		stream.writeText(data, 2, 3);

		// DATA frame on stream 3 with the WebSocket header (FIN|text, length 3), then one with the
		// three payload bytes from offset 2.
		assertArrayEquals(new byte[] {
				0, 0, 2, 0, 0, 0, 0, 0, 3, (byte) 0x81, 3,
				0, 0, 3, 0, 0, 0, 0, 0, 3, 12, 13, 14 }, sent.toByteArray());

		// Offset 5 with length 6 runs past the end of the array.
		assertThrows(IllegalArgumentException.class, () -> stream.writeBinary(data, 5, 6));
	}

	@Test
	void fragmentsAcrossDataPayloadsGiveOneMessageAndAPingBetweenIsPonged() throws Throwable {
		StreamPool pool = new StreamPool(options);
		pool.selectOrCreateStream(socket(), null, 5);
		FrameStream stream = pool.getCurrentStream();
		// masked text "Hel" without FIN, a ping "p" between, then the continuation "lo" with FIN
		byte[] frames = concat(masked(0x01, "Hel"), masked(0x89, "p"), masked(0x80, "lo"));
		// Only the first 12 bytes arrive: the whole "Hel" frame and 3 of the ping's 7, so the
		// stream has to keep a partial frame between calls.
		stream.receiveFrame(0, frames, 12, new ThreadBufferPool(), new DebugOutputLogger(), null);
		assertTrue(!stream.isMessageComplete());
		// The remaining 12 bytes finish the ping and carry the final fragment.
		stream.receiveFrame(0, Arrays.copyOfRange(frames, 12, frames.length), frames.length - 12,
				new ThreadBufferPool(), new DebugOutputLogger(), null);
		// The pong echoes the ping payload: 0x8A is FIN plus opcode 0xA with unmasked length 1,
		// sent as a 2-byte header frame and then a 1-byte payload frame on stream 5.
		assertArrayEquals(new byte[] {
				0, 0, 2, 0, 0, 0, 0, 0, 5, (byte) 0x8A, 1,
				0, 0, 1, 0, 0, 0, 0, 0, 5, 'p' }, sent.toByteArray());
		// A 3-byte buffer holds "Hel" exactly. The listener first gets the whole size 5, then each
		// fragment as its own onText call.
		stream.read(listener(), new byte[3]);
		assertEquals("size 5 text Hel text lo ", heard.toString());
	}

	final WebSocketOptions options = new WebSocketOptions(new String[20]);

	app.codec.api.WebSocketSession socket() {
		Element2 element = (Element2) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Element2.class }, (proxy, method, args) -> {
					// Only writeBuffer is captured: it drains the buffer into sent and returns the
					// byte count, and every other Element2 call returns null.
					if (method.getName().equals("writeBuffer")) {
						ByteBuffer buffer = (ByteBuffer) args[0];
						int n = buffer.remaining();
						byte[] bytes = new byte[n];
						buffer.get(bytes);
						sent.write(bytes);
						return n;
					}
					return null;
				});
		ConnectionContext context = new ConnectionContext(element, null);
		context.maxChunkLength = 4096;
		return (app.codec.api.WebSocketSession) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { app.codec.api.WebSocketSession.class },
				(proxy, method, args) -> method.getName().equals("getContext") ? context
						: Boolean.valueOf(method.getName().equals("isOpen")));
	}

	/** A client frame: the first byte, then the payload masked with the key 1, 2, 3, 4. */
	static byte[] masked(int first, String text) {
		byte[] payload = text.getBytes(StandardCharsets.ISO_8859_1);
		byte[] frame = new byte[6 + payload.length];
		frame[0] = (byte) first;
		// 0x80 sets the mask bit, and the 7-bit length field limits this helper to payloads under
		// 126 bytes.
		frame[1] = (byte) (0x80 | payload.length);
		for (int i = 0; i < 4; i++) {
			frame[2 + i] = (byte) (i + 1);
		}
		for (int i = 0; i < payload.length; i++) {
			// Byte i is XORed with key byte i % 4, whose value is i % 4 + 1; for example 'H'
			// (0x48) ^ 1 gives 0x49.
			frame[6 + i] = (byte) (payload[i] ^ (i % 4 + 1));
		}
		return frame;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	WebSocketListener listener() {
		return new WebSocketListener() {
			public void onText(byte[] text, int len) {
				heard.append("text ").append(new String(text, 0, len, StandardCharsets.ISO_8859_1)).append(' ');
			}

			public void onClose() {
				heard.append("close ");
			}

			public void detectedFrameSize(int len) {
				heard.append("size ").append(len).append(' ');
			}

			public void onBinary(byte[] bin, int len) {
				heard.append("binary ");
			}
		};
	}
}

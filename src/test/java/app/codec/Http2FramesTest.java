package app.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.HexFormat;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

class Http2FramesTest {

	/**
	 * Writes into a buffer of room bytes; returns the bytes written, or the status on failure.
	 */
	private static String write(FrameHeaderWriter w, int room, Predicate<ByteBuffer> frame) {
		ByteBuffer b = ByteBuffer.allocate(room);
		boolean ok = frame.test(b);
		return ok && w.getStatus() == 0 ? HexFormat.of().formatHex(b.array(), 0, b.position()) : "status " + w.getStatus();
	}

	@Test
	void frameWritersWriteTheirFrames() {
		StreamHeaderWriter pri = new StreamHeaderWriter();
		assertEquals("00000502000000000580000003ff", write(pri, 14, b -> pri.writePriority(b, 5, true, 3, 255)));
		Int32FrameWriter rst = new Int32FrameWriter();
		assertEquals("000004030000000001" + "00000008", write(rst, 13, b -> rst.writeRstStream(b, 1, 8)));
		SettingsFrameWriter set = new SettingsFrameWriter();
		assertEquals("00000c040000000000" + "000100001000" + "000400010000",
				write(set, 21, b -> set.writeSettings(b, false, new int[] { 1, 4 }, new int[] { 4096, 65536 })));
		assertEquals("000000040100000000", write(set, 9, b -> set.writeSettings(b, true, null, null)));
		assertEquals("status -1", write(set, 21, b -> set.writeSettings(b, false, new int[] { 1 }, new int[0])));
		LengthFieldWriter ping = new LengthFieldWriter();
		byte[] opaque = { 9, 1, 2, 3, 4, 5, 6, 7, 8 };
		assertEquals("000008060100000000" + "0102030405060708", write(ping, 17, b -> ping.writePing(b, true, opaque, 1)));
		WindowUpdateWriter win = new WindowUpdateWriter();
		assertEquals("000004080000000003" + "0000ffff", write(win, 13, b -> win.writeFrame(b, 3, 65535)));
		assertEquals("status -1", write(win, 13, b -> win.writeFrame(b, 3, 0)));
		BufferWriter away = new BufferWriter();
		assertEquals("000008070000000000" + "7fffffff00000002", write(away, 17, b -> away.writeFrame(b, -1, 2)));
		byte[] block = { (byte) 0x82, (byte) 0x84 };
		HeadersFrameWriter hd = new HeadersFrameWriter();
		assertEquals("000002010500000003" + "8284", write(hd, 11, b -> hd.writeHeaders(b, true, true, 3, block, 0, 2)));
		ContinuationFrameWriter co = new ContinuationFrameWriter();
		assertEquals("000001090000000003" + "84", write(co, 10, b -> co.writeContinuation(b, false, 3, block, 1, 2)));
		PushPromiseFrameWriter pp = new PushPromiseFrameWriter();
		assertEquals("000006050400000003" + "00000002" + "8284", write(pp, 15, b -> pp.writePushPromise(b, true, 3, 2, block, 0, 2)));
		assertEquals("status -3", write(pp, 14, b -> pp.writePushPromise(b, true, 3, 2, block, 0, 2)));
	}

	private static Http2FrameReader reader(String hex) {
		byte[] b = HexFormat.of().parseHex(hex);
		return new Http2FrameReader(null, null, null, null, 0, b, 0, b.length, new DebugOutputLogger(), null);
	}

	@Test
	void readerJoinsHeadersAndStripsPaddingAndPriority() throws Throwable {
		// HEADERS, PADDED and PRIORITY, without END_HEADERS; CONTINUATION; DATA, PADDED; PING
		Http2FrameReader r = reader("000009012900000003" + "02" + "0000000010" + "82" + "0000"
				+ "000001090400000003" + "84" + "000004000900000003" + "02" + "61" + "0000"
				+ "000008060000000000" + "0102030405060708");
		assertEquals(0, r.read());
		assertEquals("1 45 3 10 8284", r.type + " " + r.flags + " " + r.streamId + " " + r.length + " " + HexFormat.of().formatHex(r.payload));
		assertEquals(0, r.read());
		assertEquals("0 9 3 4 61", r.type + " " + r.flags + " " + r.streamId + " " + r.length + " " + HexFormat.of().formatHex(r.payload));
		assertEquals(0, r.read());
		assertEquals(6, r.type);
		assertFalse(r.hasBuffered());
	}

	@Test
	void readerErrors() throws Throwable {
		assertEquals(Http2FrameReader.FRAME_SIZE_ERROR, reader("004001000000000001").read(), "16385 bytes");
		assertEquals(Http2FrameReader.PROTOCOL_ERROR, reader("000001090400000003" + "84").read(), "CONTINUATION alone");
		assertEquals(Http2FrameReader.PROTOCOL_ERROR, reader("000001010000000003" + "82" + "000001090400000005" + "84").read(),
				"CONTINUATION of another stream");
		assertEquals(Http2FrameReader.PROTOCOL_ERROR, reader("000002000800000003" + "0561").read(), "padding past the payload");
	}

	@Test
	void shortBuffersGiveStatusMinus3() {
		StreamHeaderWriter pri = new StreamHeaderWriter();
		Int32FrameWriter rst = new Int32FrameWriter();
		SettingsFrameWriter set = new SettingsFrameWriter();
		LengthFieldWriter ping = new LengthFieldWriter();
		WindowUpdateWriter win = new WindowUpdateWriter();
		BufferWriter away = new BufferWriter();
		for (int room : new int[] { 8, 12 }) {
			assertEquals("status -3", write(pri, room, b -> pri.writePriority(b, 5, false, 3, 1)));
			assertEquals("status -3", write(rst, room, b -> rst.writeRstStream(b, 1, 8)));
			assertEquals("status -3", write(set, room, b -> set.writeSettings(b, false, new int[] { 1 }, new int[] { 1 })));
			assertEquals("status -3", write(ping, room, b -> ping.writePing(b, false, new byte[8], 0)));
			assertEquals("status -3", write(win, room, b -> win.writeFrame(b, 1, 1)));
			assertEquals("status -3", write(away, room, b -> away.writeFrame(b, 1, 0)));
		}
	}

	@Test
	void headersFrameSummaryAsJson() {
		String json = new JsonMessageFormatter().formatHeaders(0x25, 3, -1, 0, 1, 15, 42);
		assertEquals(JsonParser.parseString("{\"frameType\":\"HEADERS\",\"frameFlags\":\"END_HEADERS, END_STREAM, PRIORITY\","
				+ "\"streamIdentifier\":3,\"e\":\"false\",\"streamDependency\":1,\"weight\":15,\"headerBlockFragmentLength\":42}"),
				JsonParser.parseString(json));
	}
}

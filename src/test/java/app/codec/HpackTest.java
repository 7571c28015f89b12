package app.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import qhs.interfaces.RequestHeader;
import qhs.sys.StaticName;

/**
 * Header blocks of RFC 7541 Appendix C.
 */
class HpackTest {

	private final SegmentEncoder enc = new SegmentEncoder();
	private final byte[] out = new byte[100];

	private static byte[] b(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private String hex(int end) {
		assertTrue(end >= 0, "error " + end);
		return HexFormat.of().formatHex(out, 0, end);
	}

	@Test
	void literalFieldsWithoutHuffman() {
		// C.2.1 to C.2.4
		byte[] k = b("custom-key"), v = b("custom-header");
		assertEquals("400a637573746f6d2d6b65790d637573746f6d2d686561646572",
				hex(enc.encodeFlagged0(out, 0, k, 0, k.length, false, v, 0, v.length, false)));
		byte[] p = b("/sample/path");
		assertEquals("040c2f73616d706c652f70617468", hex(enc.encodeSegment1Flagged(out, 0, 4, p, 0, p.length, false)));
		assertEquals("040c2f73616d706c652f70617468", hex(enc.encodeSegment1(out, 0, 4, p, 0, p.length)), "the uncompressed variant");
		byte[] pw = b("password"), s = b("secret");
		assertEquals("100870617373776f726406736563726574",
				hex(enc.encodeFlagged2(out, 0, pw, 0, pw.length, false, s, 0, s.length, false)));
		assertEquals("100870617373776f726406736563726574", hex(enc.encode2(out, 0, pw, 0, pw.length, s, 0, s.length)));
		assertEquals("82", hex(enc.writeIndexed(out, 0, 2)));
	}

	@Test
	void requestWithAndWithoutHuffman() {
		// C.3.1 and C.4.1
		byte[] host = b("www.example.com");
		int pos = enc.writeIndexed(out, enc.writeIndexed(out, enc.writeIndexed(out, 0, 2), 6), 4);
		assertEquals("828684410f7777772e6578616d706c652e636f6d",
				hex(enc.encodeSegment0Flagged(out, pos, 1, host, 0, host.length, false)));
		assertEquals("828684418cf1e3c2e5f23a6ba0ab90f4ff",
				hex(enc.encodeSegment0Flagged(out, pos, 1, host, 0, host.length, true)));
	}

	@Test
	void responseWithHuffman() {
		// C.6.1, names from the static table
		String[][] fields = { { "302", "status" }, { "private", "cache_control" },
				{ "Mon, 21 Oct 2013 20:13:21 GMT", "date" }, { "https://www.example.com", "location" } };
		int pos = 0;
		for (String[] f : fields) {
			byte[] v = b(f[0]);
			pos = enc.encodeSegment0Flagged(out, pos, StaticName.valueOf(f[1]).getIndex(), v, 0, v.length, true);
		}
		assertEquals("488264025885aec3771a4b6196d07abe941054d444a8200595040b8166e082a62d1bff6e919d29ad171863c78f0b97c8e9ae82ae43d3",
				hex(pos));
	}

	@Test
	void integersAndShortBuffers() {
		// C.1.2: 1337 with a 5-bit prefix, here as a dynamic table size update (flag 0x20)
		ResettingIntHolder limit = new ResettingIntHolder();
		limit.setLimit(1337);
		assertEquals("3f9a0a", hex(enc.writeSizeUpdate(out, 0, limit)));
		assertEquals(7, enc.writeSizeUpdate(out, 7, limit), "the limit is read once");
		VarintDecoder d = new VarintDecoder();
		assertEquals(3, d.decode(out, 0, 3, 5));
		assertEquals(1337, d.getValue());
		byte[] run = new byte[12];
		Arrays.fill(run, (byte) 0x80);
		run[0] = 0x1f;
		run[11] = 1;
		assertEquals(-1, d.decode(run, 0, run.length, 5), "a value past 2^31 - 1 is refused");
		assertEquals(-2, d.decode(run, 0, 5, 5), "input ends inside the integer");

		byte[] host = b("www.example.com");
		assertEquals(ErrorCodes2.ERR_BUFFER_FULL, enc.encodeSegment0Flagged(new byte[13], 0, 1, host, 0, host.length, true));
		assertEquals(ErrorCodes2.ERR_BUFFER_FULL, enc.encodeSegment0Flagged(new byte[16], 0, 1, host, 0, host.length, false));
		HuffmanEncoder h = new HuffmanEncoder();
		assertEquals(12, h.encode(host, 0, host.length, null, 0));
		assertTrue(h.encode(host, 0, host.length, new byte[11], 0) < 0);
	}

	private static String decode(HpackDecoder d, String hex) {
		byte[] block = HexFormat.of().parseHex(hex);
		List<RequestHeader> fields = d.decode(block, 0, block.length);
		return fields == null ? null : fields.stream().map(f -> new String(f.getName()) + ": " + new String(f.getValue()))
				.collect(Collectors.joining("; ")) + " | " + d.getTable().getCount() + " " + d.getTable().getSize();
	}

	@Test
	void decodesRequestsAndResponsesWithHuffman() {
		// C.4: one table across three requests
		HpackDecoder d = new HpackDecoder(4096);
		assertEquals(":method: GET; :scheme: http; :path: /; :authority: www.example.com | 1 57",
				decode(d, "828684418cf1e3c2e5f23a6ba0ab90f4ff"));
		assertEquals(":method: GET; :scheme: http; :path: /; :authority: www.example.com; cache-control: no-cache | 2 110",
				decode(d, "828684be5886a8eb10649cbf"));
		assertEquals(":method: GET; :scheme: https; :path: /index.html; :authority: www.example.com; custom-key: custom-value | 3 164",
				decode(d, "828785bf408825a849e95ba97d7f8925a849e95bb8e8b4bf"));
		// C.6: a 256-byte table evicts the oldest entries
		d = new HpackDecoder(4096);
		d.getTable().setCapacity(256);
		decode(d, "488264025885aec3771a4b6196d07abe941054d444a8200595040b8166e082a62d1bff6e919d29ad171863c78f0b97c8e9ae82ae43d3");
		assertEquals(":status: 307; cache-control: private; date: Mon, 21 Oct 2013 20:13:21 GMT; location: https://www.example.com | 4 222",
				decode(d, "4883640effc1c0bf"));
		assertEquals(":status: 200; cache-control: private; date: Mon, 21 Oct 2013 20:13:22 GMT; location: https://www.example.com; "
				+ "content-encoding: gzip; set-cookie: foo=ASDJKHQKBZXOQWEOPIUAXQWEOIU; max-age=3600; version=1 | 3 215",
				decode(d, "88c16196d07abe941054d444a8200595040b8166e084a62d1bffc05a839bd9ab77ad94e7821dd7f2e6c7b335dfdfcd5b3960d5af27087f3672c1ab270fb5291f9587316065c003ed4ee5b1063d5007"));
		// a size update, and an entry larger than the table empties it
		assertEquals(" | 0 0", decode(d, "20"));
		assertEquals("a: b | 0 0", decode(d, "4001610162"));
	}

	@Test
	void malformedBlocksAreCompressionErrors() {
		HpackDecoder d = new HpackDecoder(4096);
		assertNull(decode(d, "80"), "index 0");
		assertNull(decode(d, "be"), "an index past both tables");
		assertNull(decode(d, "3fe21f"), "a size update over SETTINGS_HEADER_TABLE_SIZE");
		assertNull(decode(d, "8220"), "a size update after a field");
		assertNull(decode(d, "410f7777"), "a string past the block");
		assertNull(decode(d, "418118"), "Huffman padding of zero bits");
		assertNull(decode(d, "4182ffff"), "Huffman padding of 8 bits or more");
	}
}

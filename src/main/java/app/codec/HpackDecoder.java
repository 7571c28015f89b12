package app.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qhs.interfaces.RequestHeader;
import qhs.sys.StaticName;

/**
 * Decodes HPACK header blocks (RFC 7541) of one connection: the static table of Appendix A (names
 * from StaticName), the connection's DynamicTable, integers through VarintDecoder and Huffman
 * strings on CodeTable. A malformed block gives null: a COMPRESSION_ERROR for the connection.
 */
public class HpackDecoder {

	private static final String[] NAMES = new String[62];
	private static final String[] VALUES = new String[62];
	/** Canonical Huffman code: per code length, the first code, the count and where its bytes start. */
	private static final int[] FIRST = new int[31], COUNT = new int[31], START = new int[31];
	private static final byte[] SYMBOLS = new byte[256];

	static {
		for (StaticName name : StaticName.values()) {
			NAMES[name.getIndex()] = name.getName();
		}
		// the gaps repeat the name before them with other values
		String[] values = { "GET", "POST", "/", "/index.html", "http", "https", "200", "204", "206", "304", "400",
				"404", "500" };
		for (int i = 1; i < 62; i++) {
			NAMES[i] = NAMES[i] != null ? NAMES[i] : NAMES[i - 1];
			VALUES[i] = i >= 2 && i <= 14 ? values[i - 2] : i == 16 ? "gzip, deflate" : "";
		}
		CodeTable.CodeEntry[] codes = new CodeTable().buildCodeTable();
		int n = 0;
		for (int len = 5; len <= 30; len++) {
			START[len] = n;
			for (int b = 0; b < 256; b++) {
				if (codes[b].codeLength == len) {
					if (COUNT[len]++ == 0) {
						FIRST[len] = codes[b].code;
					}
					SYMBOLS[n++] = (byte) b;
				}
			}
		}
	}

	private final VarintDecoder integer = new VarintDecoder();
	private final DynamicTable table;
	private final int maxCapacity;

	/** maxCapacity: our SETTINGS_HEADER_TABLE_SIZE, the most a size update may ask for. */
	public HpackDecoder(int maxCapacity) {
		this.maxCapacity = maxCapacity;
		this.table = new DynamicTable(maxCapacity);
	}

	public DynamicTable getTable() {
		return table;
	}

	/** The fields of block[from, to) in order, or null when the block is malformed. */
	public List<RequestHeader> decode(byte[] block, int from, int to) {
		List<RequestHeader> fields = new ArrayList<>();
		int pos = from;
		while (pos < to) {
			int b = block[pos] & 0xff;
			if (b >= 0x80) {
				// indexed field
				if ((pos = integer.decode(block, pos, to, 7)) < 0 || !add(fields, integer.getValue(), null, null)) {
					return null;
				}
			} else if ((b & 0xe0) == 0x20) {
				// size update, only before the first field
				if ((pos = integer.decode(block, pos, to, 5)) < 0 || integer.getValue() > maxCapacity
						|| !fields.isEmpty()) {
					return null;
				}
				table.setCapacity(integer.getValue());
			} else {
				// literal: with incremental indexing (01), without (0000) or never indexed (0001)
				boolean indexing = b >= 0x40;
				if ((pos = integer.decode(block, pos, to, indexing ? 6 : 4)) < 0) {
					return null;
				}
				int index = integer.getValue();
				byte[][] name = { null }, value = { null };
				if (index == 0 && (pos = string(block, pos, to, name)) < 0 || (pos = string(block, pos, to, value)) < 0) {
					return null;
				}
				if (index != 0 && (name[0] = name(index)) == null) {
					return null;
				}
				if (!add(fields, 0, name[0], value[0])) {
					return null;
				}
				if (indexing) {
					byte[] both = new byte[name[0].length + value[0].length];
					System.arraycopy(name[0], 0, both, 0, name[0].length);
					System.arraycopy(value[0], 0, both, name[0].length, value[0].length);
					table.addEntry(both, name[0].length, value[0].length, null);
				}
			}
		}
		return fields;
	}

	private byte[] name(int index) {
		if (index > 0 && index < 62) {
			return NAMES[index].getBytes(StandardCharsets.ISO_8859_1);
		}
		DynamicTable.StreamCodec entry = table.entryAt(index - 62);
		return entry == null ? null : entry.getName();
	}

	/** Adds the field name: value, or the one at index when name is null; false for a bad index. */
	private boolean add(List<RequestHeader> fields, int index, byte[] name, byte[] value) {
		if (name == null) {
			if (index > 0 && index < 62) {
				name = NAMES[index].getBytes(StandardCharsets.ISO_8859_1);
				value = VALUES[index].getBytes(StandardCharsets.ISO_8859_1);
			} else {
				DynamicTable.StreamCodec entry = table.entryAt(index - 62);
				if (entry == null) {
					return false;
				}
				name = entry.getName();
				value = entry.getValue();
			}
		}
		byte[] both = new byte[name.length + value.length];
		System.arraycopy(name, 0, both, 0, name.length);
		System.arraycopy(value, 0, both, name.length, value.length);
		fields.add(new MultipartHeaderParser.HeaderEntry(both, 0, name.length, name.length, both.length));
		return true;
	}

	/** Reads a string literal into out[0]; returns the position after it, or -1. */
	private int string(byte[] block, int pos, int to, byte[][] out) {
		if (pos >= to) {
			return -1;
		}
		boolean huffman = (block[pos] & 0x80) != 0;
		if ((pos = integer.decode(block, pos, to, 7)) < 0 || integer.getValue() > to - pos) {
			return -1;
		}
		int end = pos + integer.getValue();
		out[0] = huffman ? huffman(block, pos, end) : Arrays.copyOfRange(block, pos, end);
		return out[0] == null ? -1 : end;
	}

	/** Huffman-decodes in[from, to); null for a code not in the table or padding not of one bits under 8. */
	static byte[] huffman(byte[] in, int from, int to) {
		byte[] out = new byte[(to - from) * 8 / 5];
		int n = 0, code = 0, len = 0;
		for (int i = from * 8; i < to * 8; i++) {
			code = code << 1 | in[i >> 3] >> 7 - (i & 7) & 1;
			if (++len > 30) {
				return null;
			}
			if (len >= 5 && code - FIRST[len] >= 0 && code - FIRST[len] < COUNT[len]) {
				out[n++] = SYMBOLS[START[len] + code - FIRST[len]];
				code = len = 0;
			}
		}
		if (len > 7 || code != (1 << len) - 1) {
			return null;
		}
		return Arrays.copyOf(out, n);
	}
}

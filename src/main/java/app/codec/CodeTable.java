package app.codec;

/**
 * The HPACK Huffman code of RFC 7541 Appendix B, indexed by byte value. The code is canonical, so
 * it follows from the code lengths: shorter codes come first, equal lengths in byte order.
 */
public class CodeTable {

	// The code length of each byte value 0 to 255, as (char) ('0' + length).
	private static final String LENGTHS =
		"=GLLLLLLLHNLLNLLLLLLLLNLLLLLLLLL6::<=68;::8;8666555666666678?6<:"
		+ "=67777777777777777777777878=C=>6?56565666577666567655677777?;>=L"
		+ "DFDDFFFGFGGGGGHGHHFGHGGGGEFGFGGHFEDFFGGEGFFHEFGGEEFEGFGGDFFFGFFG"
		+ "JJDCFGFIJJJKKJHICEJKKJKHEEJJLKKKDHDEFEEGFFIIHHJGJKJJKKKKKLKKKKKJ";

	public static class CodeEntry {
		public final int code;
		public final int codeLength;

		CodeEntry(int code, int codeLength) {
			this.code = code;
			this.codeLength = codeLength;
		}
	}

	public CodeEntry[] buildCodeTable() {
		CodeEntry[] table = new CodeEntry[256];
		int code = 0, length = 5;
		for (int len = 5; len <= 30; len++) {
			for (int b = 0; b < 256; b++) {
				if (LENGTHS.charAt(b) - '0' == len) {
					code <<= len - length;
					length = len;
					table[b] = new CodeEntry(code++, len);
				}
			}
		}
		return table;
	}
}

package app.codec;

import qhs.interfaces.MFormDataListener;
import qhs.interfaces.MFormDataParser;
import qhs.interfaces.RequestHeader;

public class MultipartHeaderParser implements MFormDataParser {
	private byte[] buffer;
	private int start;
	private int end;
	private int position;
	private int headerStatus;
	private final byte[] boundary = new byte[MAX_BOUNDARY_SIZE + 4];
	private final HeaderEntry[] entries;
	private final DispositionScanner dispositionHandler;
	private final ContentTypeParser contentTypeParser;
	private final MFormDataParser.Header[] headers;
	private int headerCount;
	private int errorCode;
	private int status;

	public MultipartHeaderParser() {
		buffer = null;
		start = 0;
		end = 0;
		position = 0;
		entries = new HeaderEntry[3];
		headers = new MFormDataParser.Header[entries.length];
		headerCount = 0;
		errorCode = 0;

		dispositionHandler = new DispositionScanner();
		contentTypeParser = new ContentTypeParser();
		for (int i = 0; i < entries.length; i++)
			entries[i] = new HeaderEntry();
	}

	private int parseHeaders(MFormDataListener listener) {
		if (position + 4 > end)// 至少一行或CRLF。
			return needMoreData();

		int endOfHeaderArea = -1;

		for (int i = position; i < end - 4; i++) {
			if ((buffer[i] == CR) && (buffer[i + 1] == LF)
					&& (buffer[i + 2] == CR) && (buffer[i + 3] == LF)) {
				endOfHeaderArea = i;
				break;
			}
		}
		if (endOfHeaderArea < 0)
			return needMoreData();

		headerCount = 0;
		for (int hdrStart = position + 2; hdrStart < endOfHeaderArea;) {
			int hdrEnd = -1;

			// Find the end of this header line; folded lines (CRLF followed by SP/TAB) continue it.
			int endOfLine;
			for (endOfLine = hdrStart; endOfLine <= endOfHeaderArea; endOfLine++)
				if ((buffer[endOfLine] == CR)
						&& (buffer[(endOfLine + 1)] == LF)) {
					byte nextChar = buffer[(endOfLine + 2)];
					if (nextChar == CR && buffer[(endOfLine + 3)] == LF) {
						break;
					}
					if (nextChar != SPACE && nextChar != TAB) {
						hdrEnd = endOfLine + 2;
						break;
					}
				}
			int i = hdrStart;
			for (; i < endOfLine; i++) {
				byte ch = buffer[i];
				if ((ch == LF) || (ch == SPACE) || (ch == TAB)
						|| (ch == CR) || (ch == LF) || (ch == 58))
					break;
			}
			if (i == hdrStart) {
				return -1040;
			}
			int valStart = i;
			for (; valStart < endOfLine; valStart++) {
				byte ch = buffer[valStart];
				if ((ch != LF) && (ch != SPACE) && (ch != TAB) && (ch != CR)
						&& (ch != LF)) {
					break;
				}
			}
			if (valStart >= endOfLine) {
				return -1040;
			}
			if (buffer[(valStart++)] != 58) {
				return -1040;
			}
			for (; valStart < endOfLine; valStart++) {
				byte ch = buffer[valStart];
				if ((ch != LF) && (ch != SPACE) && (ch != TAB) && (ch != CR)
						&& (ch != LF)) {
					break;
				}
			}
			if (valStart < endOfLine) {
				int nameLength = i - hdrStart;
				ByteScanner valueParser = null;
				//Content-Disposition
				if ((nameLength == 19)
						&& ((buffer[hdrStart] == 67) || (buffer[hdrStart] == 99))
						&& ((buffer[(hdrStart + 1)] == 111) || (buffer[(hdrStart + 1)] == 79))
						&& ((buffer[(hdrStart + 2)] == 110) || (buffer[(hdrStart + 2)] == 78))
						&& ((buffer[(hdrStart + 3)] == 116) || (buffer[(hdrStart + 3)] == 84))
						&& ((buffer[(hdrStart + 4)] == 101) || (buffer[(hdrStart + 4)] == 69))
						&& ((buffer[(hdrStart + 5)] == 110) || (buffer[(hdrStart + 5)] == 78))
						&& ((buffer[(hdrStart + 6)] == 116) || (buffer[(hdrStart + 6)] == 84))
						&& (buffer[(hdrStart + 7)] == 45)
						&& ((buffer[(hdrStart + 8)] == 68) || (buffer[(hdrStart + 8)] == 100))
						&& ((buffer[(hdrStart + 9)] == 105) || (buffer[(hdrStart + 9)] == 73))
						&& ((buffer[(hdrStart + 10)] == 115) || (buffer[(hdrStart + 10)] == 83))
						&& ((buffer[(hdrStart + 11)] == 112) || (buffer[(hdrStart + 11)] == 80))
						&& ((buffer[(hdrStart + 12)] == 111) || (buffer[(hdrStart + 12)] == 79))
						&& ((buffer[(hdrStart + 13)] == 115) || (buffer[(hdrStart + 13)] == 83))
						&& ((buffer[(hdrStart + 14)] == 105) || (buffer[(hdrStart + 14)] == 73))
						&& ((buffer[(hdrStart + 15)] == 116) || (buffer[(hdrStart + 15)] == 84))
						&& ((buffer[(hdrStart + 16)] == 105) || (buffer[(hdrStart + 16)] == 73))
						&& ((buffer[(hdrStart + 17)] == 111) || (buffer[(hdrStart + 17)] == 79))
						&& ((buffer[(hdrStart + 18)] == 110) || (buffer[(hdrStart + 18)] == 78))) {
					valueParser = dispositionHandler;
				//Content-Type
				} else if ((nameLength == 12)
						&& ((buffer[hdrStart] == 67) || (buffer[hdrStart] == 99))
						&& ((buffer[(hdrStart + 1)] == 111) || (buffer[(hdrStart + 1)] == 79))
						&& ((buffer[(hdrStart + 2)] == 110) || (buffer[(hdrStart + 2)] == 78))
						&& ((buffer[(hdrStart + 3)] == 116) || (buffer[(hdrStart + 3)] == 84))
						&& ((buffer[(hdrStart + 4)] == 101) || (buffer[(hdrStart + 4)] == 69))
						&& ((buffer[(hdrStart + 5)] == 110) || (buffer[(hdrStart + 5)] == 78))
						&& ((buffer[(hdrStart + 6)] == 116) || (buffer[(hdrStart + 6)] == 84))
						&& (buffer[(hdrStart + 7)] == 45)
						&& ((buffer[(hdrStart + 8)] == 84) || (buffer[(hdrStart + 8)] == 116))
						&& ((buffer[(hdrStart + 9)] == 121) || (buffer[(hdrStart + 9)] == 89))
						&& ((buffer[(hdrStart + 10)] == 112) || (buffer[(hdrStart + 10)] == 80))
						&& ((buffer[(hdrStart + 11)] == 101) || (buffer[(hdrStart + 11)] == 69))) {
					valueParser = contentTypeParser;
				}
				if (valueParser != null
						&& valueParser.scan(buffer, valStart, endOfLine) != 0)
					return -1040;
			} else {
				valStart = endOfLine;
			}

			if (headerCount < headers.length) {
				HeaderEntry entry = entries[headerCount];
				entry.buffer = buffer;
				entry.nameStart = hdrStart;
				entry.nameEnd = i;
				entry.valueStart = valStart;
				entry.valueEnd = endOfLine;

				headers[headerCount] = entry;
				headerCount += 1;
			} else {
				return -1060;
			}
			if (0 < hdrEnd) {
				hdrStart = hdrEnd;
				continue;
			}
			break;
		}

		if (!listener.parsedHeaders(headers, headerCount))
			return -1050;

		position = (endOfHeaderArea + 4);
		return 0;
	}

	private int needMoreData() {
		return -1010;
	}

	private int parseBody(int boundarySize, MFormDataListener handler,
			byte[] bodyBuffer) {

		int areaLength = 0;

		position = start;
		if (position + boundarySize > end)
			return needMoreData();

		for (int i = 0; i < boundarySize - 2; i++) {
			if (buffer[(position + i)] != boundary[(i + 2)]) {
				return -1030;
			}
		}

		byte byte0 = buffer[(position + boundarySize - 2)];
		byte byte1 = buffer[(position + boundarySize - 1)];
		if ((byte0 == 45) && (byte1 == 45)) {
			return 0;
		}
		if (byte0 != CR) {
			return -1030;
		}
		if (byte1 != LF) {
			return -1030;
		}

		boolean inBoundary = false;
		while (true) {
			boolean headersFollow = false;
			if ((0 < areaLength)
					&& (bodyBuffer.length - areaLength < boundarySize + 2)) {
				if (!handler.readingBodyArea(bodyBuffer, areaLength)) {
					return -1050;
				}
				areaLength = 0;
			}

			// Body bytes collected before the current boundary candidate.
			int pendingLength = areaLength;
			int i = inBoundary ? 0 : 2;
			while (true) {
				if (i >= boundarySize) {
					if (position >= end)
						return needMoreData();

					byte b = buffer[(position++)];
					bodyBuffer[(areaLength++)] = b;
					if (b == CR) {
						if (position >= end)
							return needMoreData();

						b = buffer[(position++)];
						bodyBuffer[(areaLength++)] = b;
						if (b == LF) {
							if (inBoundary) {
								if (pendingLength > 0) {
									if (!handler.readingBodyArea(bodyBuffer,
											pendingLength)) {
										return -1050;
									}
									pendingLength = 0;
								}
								if (!handler.readBodyArea()) {
									return -1050;
								}
							}
							inBoundary = true;
							headersFollow = true;
							areaLength = 0;
						} else if (b == boundary[0]) {
							if (!handler.readingBodyArea(bodyBuffer,
									areaLength - 1)) {
								return -1050;
							}
							areaLength = 0;
							position -= 1;
						}
					} else if (b == 45) {
						if (position >= end) {
							return needMoreData();
						}
						b = buffer[(position++)];
						bodyBuffer[(areaLength++)] = b;
						if (b == 45) {
							if (pendingLength > 0
									&& !handler.readingBodyArea(bodyBuffer,
											pendingLength)) {
								return -1050;
							}
							if (!handler.readBodyArea()) {
								return -1050;
							}
							return 0;
						}
						if (b == boundary[0]) {
							if (!handler.readingBodyArea(bodyBuffer,
									areaLength - 1)) {
								return -1050;
							}
							areaLength = 0;
							position -= 1;
						}
					}
					break;
				}

				if (position >= end)
					return needMoreData();

				byte b = buffer[(position++)];
				bodyBuffer[(areaLength++)] = b;
				if (b == boundary[i]) {
					i++;
					continue;
				}

				if ((0 < i) && (b == boundary[0])) {
					if (!handler.readingBodyArea(bodyBuffer, areaLength - 1))
						return -1050;
					areaLength = 0;
					position -= 1;
				}
				break;
			}

			if (headersFollow) {
				position -= 2;// 任意部分的开头部分是一个CRLF对，不属于前面的包。
				if ((status = parseHeaders(handler)) != 0) {
					return status;
				}

				areaLength = 0;
			}
		}
	}

	@Override
	public int parseChunk(byte[] chunk, int offset, int chunkLen,
			byte[] boundary, int boundaryLength, MFormDataListener handler) {
		return parseBufferedChunk(chunk, offset, chunkLen, boundary,
				boundaryLength, handler, new byte[HEADER_BUFFER_LENGTH]);
	}

	@Override
	public int parseBufferedChunk(byte[] chunk, int offset, int chunkLen,
			byte[] boundary, int boundaryLength, MFormDataListener handler,
			byte[] temporaryBodyArea) {

		errorCode = 0;
		reset();

		if (chunk == null) {
			return errorCode = -1020;
		}
		if (offset < 0) {
			return errorCode = -1020;
		}
		if (offset >= chunk.length) {
			return errorCode = -1020;
		}
		if (chunkLen < 0) {
			return errorCode = -1020;
		}
		if (chunkLen > chunk.length) {
			return errorCode = -1020;
		}
		if (offset >= chunkLen) {
			return errorCode = -1020;
		}
		if (boundary == null) {
			return errorCode = -1020;
		}
		if (boundaryLength < 5) {
			return errorCode = -1020;
		}
		if (boundaryLength > boundary.length) {
			return errorCode = -1020;
		}
		if (MultipartHeaderParser.MAX_BOUNDARY_SIZE < boundaryLength) {
			return errorCode = -1020;
		}
		if (handler == null) {
			return errorCode = -1020;
		}
		if (temporaryBodyArea == null) {
			return errorCode = -1020;
		}
		if (temporaryBodyArea.length < MultipartHeaderParser.HEADER_BUFFER_LENGTH) {
			return errorCode = -1020;
		}

		this.buffer = chunk;
		this.start = offset;
		this.end = chunkLen;

		for (HeaderEntry entry : entries) {
			entry.nameStart = 0;
			entry.nameEnd = 0;
			entry.valueStart = 0;
			entry.valueEnd = 0;
			entry.buffer = null;
		}

		int offs = 0;
		this.boundary[(offs++)] = CR;
		this.boundary[(offs++)] = LF;
		this.boundary[(offs++)] = 45;
		this.boundary[(offs++)] = 45;
		for (int i = 0; i < boundaryLength; i++)
			this.boundary[(offs++)] = boundary[i];

		errorCode = parseBody(offs, handler, temporaryBodyArea);
		return errorCode;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	private void reset() {
	}

	public static String describeError(int code) {
		switch (code) {
		case -1070:
			return "\u7f13\u5b58\u533a\u592a\u5c0f";
		case -1060:
			return "HeaderArea\u90e8\u4ef6\u5305\u542b\u592a\u591a\u5934\u57df";
		case -1050:
			return "\u4e2d\u65ad\u5206\u6790\u8fc7\u7a0b";
		case -1040:
			return "\u65e0\u6548HeaderArea\u90e8\u4ef6";
		case -1030:
			return "\u65e0\u6548\u8fb9\u754c";
		case -1020:
			return "\u65e0\u6548\u53c2\u6570\u503c";
		case -1010:
			return "\u5b57\u8282\u4e0d\u5145\u8db3";
		case 0:
			return "ok";
		default:
			return new String();
		}
	}

	public int getHeaderStatus() {
		return headerStatus;
	}

	@Override
	public String getErrorMessage() {
		return describeError(errorCode);
	}

	private static void prepare() {
	}

	private static final byte LF = '\n';
	// ASCII <CR>
	private static final byte CR = '\r';

	private static final byte SPACE = ' ';
	private static final byte TAB = '\u0009';

	public static final int MAX_BOUNDARY_SIZE = 70;
	public static final int HEADER_BUFFER_LENGTH = 76;

	static class HeaderEntry implements MFormDataParser.Header, RequestHeader {
		private byte[] buffer;
		private int nameStart = 0;
		private int valueStart;
		private int nameEnd = 0;
		private int valueEnd;

		private HeaderEntry() {
			valueStart = 0;
			valueEnd = 0;
			buffer = null;
		}

		/** A request header whose name and value stand in buffer. */
		HeaderEntry(byte[] buffer, int nameStart, int nameEnd, int valueStart, int valueEnd) {
			this.buffer = buffer;
			this.nameStart = nameStart;
			this.nameEnd = nameEnd;
			this.valueStart = valueStart;
			this.valueEnd = valueEnd;
		}

		@Override
		public byte[] getValue() {
			int len = valueEnd - valueStart;
			byte[] value = new byte[len];
			for (int i = 0; i < len; i++) {
				value[i] = buffer[valueStart + i];
			}
			return value;
		}

		@Override
		public int getValue(byte[] dest, int offset) {
			int len = valueEnd - valueStart;
			if (0 <= offset && offset + len <= dest.length) {
				int pos = offset;
				for (int i = 0; i < len; i++) {
					dest[pos++] = buffer[valueStart + i];
				}
				return pos;
			}
			return -1070;
		}

		@Override
		public byte[] getName() {
			int len = nameEnd - nameStart;
			byte[] name = new byte[len];
			for (int i = 0; i < len; i++) {
				name[i] = buffer[nameStart + i];
			}
			return name;
		}

		@Override
		public boolean hasValue() {
			return getValueLength() > 0;
		}

		@Override
		public int getValueLength() {
			return valueEnd - valueStart;
		}

		@Override
		public int getNameLength() {
			return nameEnd - nameStart;
		}

		@Override
		public int getName(byte[] dest, int offset) {
			int len = nameEnd - nameStart;
			if (0 <= offset && offset + len <= dest.length) {
				int pos = offset;
				for (int i = 0; i < len; i++) {
					dest[pos++] = buffer[nameStart + i];
				}
				return pos;
			}
			return -1070;
		}
	}
}

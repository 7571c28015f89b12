package app.codec.api;

public interface Codec {

	int writeHeader(byte[] header, int offset, OutputBuffer output);

	int writeLength(byte[] data, int offset, int length);

	int encode0(byte[] data, int offset, byte[] shared, int start, int end, byte[] shared1, int start1, int end1);

	int encode1(byte[] data, int offset, byte[] shared, int start, int end, byte[] shared1, int start1, int end1);

	int encode2(byte[] data, int offset, byte[] shared, int start, int end, byte[] shared1, int start1, int end1);

	int encodeSegment0(byte[] data, int offset, int status, byte[] shared, int start, int end);

	int encodeSegment0Flagged(byte[] data, int offset, int status, byte[] shared, int start, int end, boolean compress);

	int encodeSegment1(byte[] data, int offset, int status, byte[] shared, int start, int end);

	int encodeSegment1Flagged(byte[] data, int offset, int status, byte[] shared, int start, int end, boolean compress);

	int encodeSegment2(byte[] data, int offset, int status, byte[] shared, int start, int end);

	int encodeSegment2Flagged(byte[] data, int offset, int status, byte[] shared, int start, int end, boolean compress);

	int encodeFlagged0(byte[] data, int offset, byte[] shared, int start, int end, boolean compress, byte[] shared1, int start1, int end1, boolean compress1);

	int encodeFlagged1(byte[] data, int offset, byte[] shared, int start, int end, boolean compress, byte[] shared1, int start1, int end1, boolean compress1);

	int encodeFlagged2(byte[] data, int offset, byte[] shared, int start, int end, boolean compress, byte[] shared1, int start1, int end1, boolean compress1);
}

/*
 * Declares a header encoder over caller-owned byte arrays: each method writes into data from
 * offset and returns an int. Names and values come as start and end bounds within their own
 * arrays, or, in the encodeSegment methods, as a name index plus a value range. The Flagged
 * variants add booleans saying whether the name or value is compressed.
 */
package app.codec.api;

public interface Codec {

	/**
	 * The only method that also receives an OutputBuffer, which exposes just a limit getter and
	 * setter.
	 */
	int writeSizeUpdate(byte[] data, int offset, OutputBuffer output);

	/**
	 * Takes only an index, with no name or value bytes.
	 */
	int writeIndexed(byte[] data, int offset, int index);

	int encode0(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, byte[] value, int valueStart, int valueEnd);

	int encode1(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, byte[] value, int valueStart, int valueEnd);

	int encode2(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, byte[] value, int valueStart, int valueEnd);

	int encodeSegment0(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd);

	/**
	 * Same arguments as encodeSegment0, plus one compress flag for the value.
	 */
	int encodeSegment0Flagged(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd, boolean compress);

	int encodeSegment1(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd);

	int encodeSegment1Flagged(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd, boolean compress);

	int encodeSegment2(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd);

	int encodeSegment2Flagged(byte[] data, int offset, int nameIndex, byte[] value, int valueStart, int valueEnd, boolean compress);

	/**
	 * Name and value each carry their own compress flag here.
	 */
	int encodeFlagged0(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, boolean compressName, byte[] value, int valueStart, int valueEnd, boolean compressValue);

	int encodeFlagged1(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, boolean compressName, byte[] value, int valueStart, int valueEnd, boolean compressValue);

	int encodeFlagged2(byte[] data, int offset, byte[] name, int nameStart, int nameEnd, boolean compressName, byte[] value, int valueStart, int valueEnd, boolean compressValue);
}

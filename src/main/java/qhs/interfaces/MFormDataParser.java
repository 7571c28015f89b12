/*
 * Declares a multipart form-data parser with a nested Header type, whose name and value are
 * fetched as arrays, measured, or copied into a buffer at an offset. Each parse method scans the
 * bytes between a start and an end offset using a boundary array and its length. It reports to an
 * MFormDataListener and returns an int, and error state is exposed as a code and a message.
 */
package qhs.interfaces;

/**
 * 解析HTTPRequest Payload Body的分表单域数据
 */
public interface MFormDataParser {

	public abstract interface Header {

		public abstract int getName(byte buf[], int offset);

		public abstract int getNameLength();

		public abstract boolean hasValue();

		public abstract byte[] getName();

		public abstract int getValueLength();

		public abstract byte[] getValue();

		public abstract int getValue(byte buf[], int offset);


	}

	public abstract int getErrorCode();

	/**
	 * Takes the same arguments as parseChunk plus an extra readBD byte array.
	 */
	public abstract int parseBufferedChunk(byte buf[], int startOffset, int endOffset, byte bndry[], int boundaryLen, MFormDataListener listener, byte readBD[]);

	public abstract int parseChunk(byte buf[], int startOffset, int endOffset, byte bndry[], int boundaryLen, MFormDataListener listener);

	public abstract String getErrorMessage();

}

/*
 * Declares one method per frame kind, each rendering that frame's fields as a String. Every method
 * takes flags and streamId first, except two: formatRstStream takes only streamId and errorCode,
 * and formatDynamicTable takes a CodecFactory.
 */
package app.codec.api;

public interface MessageFormatter {

	String formatPing(int flags, int streamId, int opaqueDataLength);

	String formatDynamicTable(CodecFactory table);

	String formatPriority(int flags, int streamId, boolean exclusive, int streamDependency, int weight);

	String formatSettings(int flags, int streamId, int[] ids, int[] values);

	String formatRstStream(int streamId, int errorCode);

	String formatWindowUpdate(int flags, int streamId, int windowSizeIncrement);

	/**
	 * Here exclusive is an int, while formatPriority takes it as a boolean.
	 */
	String formatHeaders(int flags, int streamId, int padLength, int exclusive, int streamDependency, int weight,
			int fragmentLength);

	String formatData(int flags, int streamId, int dataLength, int padLength);

	String formatContinuation(int flags, int streamId, int fragmentLength);

	String formatGoAway(int flags, int streamId, int lastStreamId, int errorCode, int debugDataLength);

	String formatPushPromise(int flags, int streamId, int promisedStreamId, int fragmentLength);

}

package qhs.api;

public interface Encoder {

	int encode(byte[] decoded, int decodedOffset, int decodedEnd, byte[] encoded, int encodedOffset);

	byte[] encodeAll(byte[] decoded);

	int encodeInto(byte[] decoded, byte[] encoded, int offset);
}

package qhs.net;

public interface PrefixedIntDecoder {

	int decode(byte[] input, int pos, int length, int nbits);

	int getValue();
}

package qhs.net;

public interface PrefixedIntDecoder {

	int decode(byte[] input, int pos, int end, int nbits);

	int getValue();
}

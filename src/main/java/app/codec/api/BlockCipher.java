package app.codec.api;

public interface BlockCipher {

	int getBlockSize();

	void setStatus(int workingMode, KeyParameter parameter);

}

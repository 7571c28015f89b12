/*
 * Declares a block cipher by its block size and an init taking a working mode and a KeyParameter.
 */
package app.codec.api;

public interface BlockCipher {

	int getBlockSize();

	void init(int workingMode, KeyParameter parameter);

}

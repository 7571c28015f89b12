/*
 * Declares a named block algorithm with a block size, an init by direction and KeyMaterial, and
 * two block methods that may throw KeyException.
 */
package qhs.api;

import java.security.KeyException;

public interface BlockAlgorithm {

	String getAlgorithm();

	void init(int direction, KeyMaterial material);

	void processBlock(byte[] in, byte[] out) throws KeyException;

	void verifySecret(byte[] in, byte[] out) throws KeyException;

	int getBlockSize();

}

package qhs.api;

import java.security.KeyException;

public interface BlockAlgorithm {

	String getAlgorithm();

	void setStatus(int direction, KeyMaterial material);

	void computeSecret(byte[] in, byte[] out) throws KeyException;

	void verifySecret(byte[] in, byte[] out) throws KeyException;

	int getBlockSize();

}

/*
 * Declares an algorithm name, two byte-array computations that may throw, and an int status that
 * is set together with a StatusListener.
 */
package app.codec.api;

public interface KeyExchange {

	String getAlgorithm();

	void computeSecret(byte[] key, byte[] output) throws Throwable;

	void setStatus(int newStatus, StatusListener listener);

	void computeSharedKey(byte[] privateKey, byte[] publicKey) throws Throwable;

	int getStatus();

}

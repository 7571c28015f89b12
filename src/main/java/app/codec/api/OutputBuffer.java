/*
 * Declares only a limit, set and read back through setLimit and getLimit.
 */
package app.codec.api;

public interface OutputBuffer {

	void setLimit(int limit);

	int getLimit();
}

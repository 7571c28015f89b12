package app.codec.api;

/**
 * What a parsed Content-Type value gives: hasError is the urlencoded flag, isComplete the
 * multipart flag, getResultCode the boundary length, readStatus copies the boundary into buffer.
 */
public interface ReadStatus {

	public boolean hasError();

	public boolean isComplete();

	public int getResultCode();

	public int readStatus(byte[] buffer);
}

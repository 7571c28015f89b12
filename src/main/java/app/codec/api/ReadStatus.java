package app.codec.api;

/**
 * What a parsed Content-Type value gives: the urlencoded flag, the multipart flag, the boundary
 * length, and getBoundary copies the boundary into buffer.
 */
public interface ReadStatus {

	public boolean isUrlEncoded();

	public boolean isMultipart();

	public int getBoundaryLength();

	public int getBoundary(byte[] buffer);
}

package app.codec.api;

public interface ResourceLoader {

	byte[] readResource(String h0) throws Exception;

	void skipBytes(int h0) throws Exception;

	void deleteResource(String h0) throws Exception;

}

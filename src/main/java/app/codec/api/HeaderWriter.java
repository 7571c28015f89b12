package app.codec.api;

public interface HeaderWriter {

	void writeName(String h0);

	void writeHeader(String h0, String h1);

}

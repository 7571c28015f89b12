package app.codec.api;

public interface BodyStream {

	void logLine(int id, boolean marked, boolean finished, int size);

	void logTriple(int id, boolean marked, boolean finished, int size);

	void logCount(int id, boolean finished, int size);

	void addEntry(String name, String description);
}

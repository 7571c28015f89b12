package qhs.api;

public interface TaggedData {

	byte[] getData();

	String getTag();

	String getDescription();
}

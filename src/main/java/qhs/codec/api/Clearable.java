package qhs.codec.api;

public interface Clearable {

	void clear();

}

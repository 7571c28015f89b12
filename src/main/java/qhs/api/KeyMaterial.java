package qhs.api;

public interface KeyMaterial {

	byte[] getData();

}

package app.codec.api;

/**
 * A parser of name[=value] lists that hands each parsed attribute to its reader.
 */
public interface Frames {

	public FrameReader getReader();

	public void setReader(FrameReader reader);

	/** Receives each attribute as it is parsed. */
	public interface FrameReader {

		public void readFrame(ByteReader attribute);
	}

	/** One parsed attribute: name (getBuffer), value (readAll), quoted (hasMore). */
	public interface ByteReader {

		public byte[] getBuffer();

		public int nameLength();

		public boolean matchBytes(byte[] name);

		public boolean hasMore();

		public int remaining();

		public byte[] readAll();

		public int readInto(byte[] buffer);
	}
}

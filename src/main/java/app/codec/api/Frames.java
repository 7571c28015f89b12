package app.codec.api;

/**
 * A parser of name[=value] lists that hands each parsed attribute to its reader.
 */
public interface Frames {

	public FrameReader getReader();

	public void setReader(FrameReader reader);

	/** Receives each attribute as it is parsed. */
	public interface FrameReader {

		public void parsedAttribute(ByteReader attribute);
	}

	/** One parsed attribute: its name, its value and whether the value was quoted. */
	public interface ByteReader {

		public byte[] getName();

		public int nameLength();

		public boolean nameEquals(byte[] name);

		public boolean isQuoted();

		public int valueLength();

		public byte[] getValue();

		public int getValue(byte[] buffer);
	}
}

package qhs.interfaces.headerParser;

/**
 * The disposition type and the name and filename parameter values of a parsed Content-Disposition
 * value, as bytes.
 */
public interface Content_DispositionParser {

	public abstract int getDispositionTypeLength();

	public abstract byte[] getDispositionType();

	public abstract int getDispositionType(byte[] out);

	public abstract int getNameParameterValueLength();

	public abstract byte[] getNameParameterValue();

	public abstract boolean compareNameParameterValue(byte[] value);

	public abstract int getFilenameParameterValueLength();

	public abstract byte[] getFilenameParameterValue();

	public abstract int getFilenameParameterValue(byte[] out);

}

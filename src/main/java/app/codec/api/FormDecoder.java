package app.codec.api;

import qhs.interfaces.UFormDataListener;

/**
 * Interface for form decoding operations.
 */
public interface FormDecoder {

    /**
     * Decodes a chunk of form data.
     *
     * @param data Byte array containing form data
     * @param offset Starting offset in data array
     * @param length Number of bytes to process
     * @param listener Listener for decoded fields
     * @param buffer Character buffer for decoded text
     *
     * @throws Exception If decoding fails
     */
    public int decodeChunk(byte[] data, int offset, int length, UFormDataListener listener, char[] buffer) throws Exception;

    /**
     * Status code and text come as a pair; getStatusText takes the code as an argument rather than
     * reading it from state.
     */
    public int getStatusCode();

    public String getStatusText(int statusCode);

    public String getStatusText();
}

/*
 * Declares the callbacks a multipart body parse reports to: parsed part headers with their count,
 * body bytes with a length, and readBodyArea. Each callback returns a boolean.
 */
package qhs.interfaces;

public interface MFormDataListener {

    public abstract boolean readingBodyArea(byte buf[], int len);

    public abstract boolean parsedHeaders(MFormDataParser.Header headers[], int numHeaders);

    public abstract boolean readBodyArea();

}

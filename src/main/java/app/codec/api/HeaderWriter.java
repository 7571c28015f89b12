/*
 * Declares two text outputs: a bare error message and a message with a title.
 */
package app.codec.api;

public interface HeaderWriter {

	void showError(String message);

	void showMessage(String message, String title);

}

/*
 * Declares a single handler for an Element2 that may throw any Throwable.
 */
package app.codec.api;

public interface PacketWriter {

	void handle(Element2 element) throws Throwable;

}

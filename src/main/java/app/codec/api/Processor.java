/*
 * Declares no members, so any class can implement it as a processor.
 */
package app.codec.api;

public interface Processor {
}

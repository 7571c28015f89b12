/*
 * Declares no members, so any class can implement it as a frame type.
 */
package app.codec.api;

public interface FrameType {
}

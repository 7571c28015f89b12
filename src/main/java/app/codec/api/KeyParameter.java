/*
 * Declares no members; any class can implement it to be passed as a key parameter.
 */
package app.codec.api;

public interface KeyParameter {

}

/*
 * Declares no members, so any class can implement it to be passed as cipher parameters.
 */
package app.codec.api;

public interface CipherParameters {

}

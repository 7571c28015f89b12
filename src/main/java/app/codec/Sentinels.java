/*
 * Declares the shared int constant NONE, equal to -1.
 */
package app.codec;

public class Sentinels {

	public static final int NONE = -1;
}

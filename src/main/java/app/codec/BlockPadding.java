/*
 * Declares two operations on byte blocks: measuring unpadded length, padding in place.
 */
package app.codec;

public interface BlockPadding
{
    int unpaddedLength(byte[] input);

    void padInPlace(byte[] input, int offset);
}

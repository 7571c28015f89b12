/*
 * Base of padding schemes; its checks throw IllegalArgumentException on bad input.
 */
package app.codec;

public abstract class PaddingScheme implements BlockPadding
{
    protected void checkInput(byte[] input)
    {
        if (input == null || input.length == 0)
        {
            throw new IllegalArgumentException("1.");
        }
    }

    protected void checkRange(byte[] input, int offset)
    {
        checkInput(input);
        // The offset must name an existing byte: with 4 bytes, 0 to 3 pass.
        if (offset < 0 || offset >= input.length)
        {
            throw new IllegalArgumentException("2.");
        }
    }
}

package app.codec;

/**
 * Declared only so ObjectTableReader compiles: it decodes nothing.
 */
class DefaultObjectDecoder
{
    public Object decode(byte[] data, int from, int to)
    {
        throw new UnsupportedOperationException();
    }
}

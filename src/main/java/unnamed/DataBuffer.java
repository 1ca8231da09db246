/*
 * Wraps a byte array; the constructor builds two vectors and keeps neither.
 */
package unnamed;

public final class DataBuffer
{

    public DataBuffer()
    {
        new SyncVector();
        new SyncVector();
    }

    public byte data[];
}

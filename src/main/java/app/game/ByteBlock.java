/*
 * Wraps a public byte array payload.
 */
package app.game;

public final class ByteBlock {

    public ByteBlock() {
        new SyncVector();
        new SyncVector();
    }

    public byte[] data;
}

package app.game;

public final class ByteBlock {

    public ByteBlock() {
        new ItemList();
        new ItemList();
    }

    public byte[] data;
}

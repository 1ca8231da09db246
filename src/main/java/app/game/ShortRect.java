package app.game;

public final class ShortRect {
    public short x;
    public short y;
    public short width;
    public short height;

    public ShortRect(short px, short py, short w, short h) {
        x = px;
        y = py;
        width = w;
        height = h;
    }
}

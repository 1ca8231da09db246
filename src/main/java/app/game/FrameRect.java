package app.game;

public final class FrameRect {

    public int frameNumber;
    public int duration;
    public int offsetX;
}

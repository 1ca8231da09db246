/*
 * A small sprite effect at a fixed point. type selects one of six World sheets, each a vertical
 * strip of equal-sized frames. advance steps the frame on every call for type 0 and on every
 * second call for types 1 to 5.
 */
package app.game;

public final class SpriteAnimation2 {

    private int y;

    public SpriteAnimation2(int i, int j, int k) {
        frame = 0;
        timer = 0;
        x = i;
        y = j;
        type = k;
    }

    public final void draw(ScaledGraphics g) {
        if (type == 0) {
            // Frame n starts at row n times the frame height, so frame 4 of type 0 starts at y 12.
            g.drawImageRegion(World.markerSheet, 0, frame * 3, 3, 3, 0, x, y, 0);
        } else if (type == 1) {
            g.drawImageRegion(World.largeSheet, 0, frame * 20, 20, 20, 0, x, y, 33);
        } else if (type == 2) {
            g.drawImageRegion(World.mediumSheet, 0, frame * 15, 14, 15, 0, x + 20, y + 4, 20);
        } else if (type == 3) {
            // frame << 3 equals frame * 8, matching the 8-pixel frame height.
            g.drawImageRegion(World.smallSheetA, 0, frame << 3, 8, 8, 0, x + 20, y + 4, 20);
        } else if (type == 4) {
            g.drawImageRegion(World.smallSheetB, 0, frame << 3, 8, 8, 0, x + 20, y + 4, 20);
        } else if (type == 5) {
            g.drawImageRegion(World.mediumSheetB, 0, frame * 14, 14, 14, 0, x + 20, y + 4, 20);
        }
    }

    /**
     * frame is never wrapped here and keeps counting up. Other type values leave both counters
     * unchanged.
     */
    public final void advance() {
        if (type == 1) {
            timer++;
            // After four calls timer is 4 and frame has moved two steps.
            if (timer % 2 == 0) {
                frame++;
            }
        } else if (type == 0) {
            frame++;
        } else if (type == 2 || type == 3 || type == 4 || type == 5) {
            timer++;
            if (timer % 2 == 0) {
                frame++;
            }
        }
    }

    public int frame;
    private int timer;
    private int type;
    private int x;
}

/*
 * Draws and steps a small frame-strip animation at a fixed position; the kind code chooses the
 * sprite sheet, the cell size and the offset. render draws the cell that the frame number selects.
 * advanceFrame moves frame forward on every call for kind 0 and on every second call for kinds 1
 * to 5. Neither method limits frame, so the caller decides when the animation ends.
 */
package unnamed;

public final class AnimatedEffect
{

    public AnimatedEffect(int i, int j, int k)
    {
        tickCount = 0;
        frame = 0;
        x = i;
        y = j;
        kind = k;
    }

    public final void render(ScaledGraphics g)
    {
        if(kind == 0)
        {
            g.drawImageRegion(World.dotSprite, 0, frame * 3, 3, 3, 0, x, y, 0);
            return;
        }
        if(kind == 1)
        {
            g.drawImageRegion(World.barSprite, 0, frame * 20, 20, 20, 0, x, y, 33);
            return;
        }
        if(kind == 2)
        {
            g.drawImageRegion(World.arrowSprite, 0, frame * 15, 14, 15, 0, x + 20, y + 4, 20);
            return;
        }
        if(kind == 3)
        {
            // frame << 3 equals frame * 8, which matches the 8-pixel cell size passed for this
            // strip.
            g.drawImageRegion(World.coinSprite, 0, frame << 3, 8, 8, 0, x + 20, y + 4, 20);
            return;
        }
        if(kind == 4)
        {
            g.drawImageRegion(World.gemSprite, 0, frame << 3, 8, 8, 0, x + 20, y + 4, 20);
            return;
        }
        if(kind == 5)
            g.drawImageRegion(World.keySprite, 0, frame * 14, 14, 14, 0, x + 20, y + 4, 20);
    }

    public final void advanceFrame()
    {
        if(kind == 1)
        {
            tickCount++;
            // tickCount is incremented first, so frame advances on calls 2, 4, 6 and so on, at
            // half the call rate.
            if(tickCount % 2 == 0)
                frame++;
            return;
        }
        if(kind == 0)
        {
            frame++;
            return;
        }
        if(kind == 2 || kind == 3 || kind == 4 || kind == 5)
        {
            tickCount++;
            if(tickCount % 2 == 0)
                frame++;
        }
    }

    private int x;
    private int y;
    public int frame;
    private int tickCount;
    private int kind;
}

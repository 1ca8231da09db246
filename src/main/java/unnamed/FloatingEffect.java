/*
 * Moves and draws a small sprite effect in one of two modes, picked by the constructor and stored
 * in y2. In mode 1 a single sprite rises to a random height, then homes in on a player and removes
 * itself from GameState.floatingEffects on arrival or timeout. In mode 2 five sprites sway
 * sideways while drifting up, and the effect removes itself once one of them passes the top.
 * advance() moves the effect one frame, and render() draws whichever mode is active with two
 * alternating frames.
 */
package unnamed;

public final class FloatingEffect {

    private int x;
    private int y;
    private int y2;
    private int x2;
    private Player target;
    private int x3;
    private int y3;
    private int life;
    private int x4[];
    private int y4[];
    private int dir[];

    /**
     * Mode 1 starts in its rising phase (x2 = 1); y3 is the height where rising stops, a random
     * amount plus 20 above the start.
     */
    public FloatingEffect(int x, int y, Player player) {
        this.x = x;
        this.y = y;
        x3 = x;
        y3 = y - (MathUtil.randomInt(40) + 20);
        x2 = 1;
        y2 = 1;
        target = player;
    }

    /**
     * Mode 2 places five particles 10 above the given point, each within 20 of it sideways, with
     * alternate particles starting in opposite directions.
     */
    public FloatingEffect(int _x3, int _y3) {
        x2 = 1;
        y2 = 2;
        x3 = _x3;
        y3 = _y3;
        x4 = new int[5];
        y4 = new int[5];
        dir = new int[5];
        life = 300;
        for (int i = 0; i < x4.length; i++) {
            x4[i] = MathUtil.randomRange(_x3 - 20, _x3 + 20);
            y4[i] = _y3 - 10;
            dir[i] = (i % 2 == 0) ? 1 : -1;
        }
    }

    public final void advance() {
        if (y2 == 1) {
            if (target == null) {
                GameState.floatingEffects
                        .removeElement(this);
                return;
            }
            // While rising, life is reset to 100 every frame, so the homing phase always starts
            // with a 100-frame budget.
            if (x2 == 1) {
                if (y > y3) {
                    y -= 2;
                    // The sideways offset cycles through 1, 0, -1 with the frame counter, giving a
                    // small wobble on the way up.
                    x += 1 - GameView.frameCounter % 3;
                } else
                    x2 = 2;
                life = 100;
                return;
            }
            life--;
            // Because this is an OR, being within 50 on either axis is enough for the faster step
            // of a quarter of the gap; e.g. a gap of 80 moves 20 here but only 8 with the tenth
            // step below.
            if (MathUtil.abs(target.posX - x) < 50
                    || MathUtil.abs(target.posY - y) < 50) {
                x += (target.posX - x) / 4;
                y += (target.posY - y) / 4;
            } else {
                x += (target.posX - x) / 10;
                y += (target.posY - y) / 10;
            }
            // When the budget runs out, the sprite snaps to the player's middle each frame and is
            // removed once life drops below -5, six frames later.
            if (life < 0) {
                x = target.posX;
                y = target.posY - target.height / 2;
                if (life < -5) {
                    GameState.floatingEffects.removeElement(this);
                    return;
                }
            } else if (MathUtil.abs(target.posX - x) < 10
                    && MathUtil.abs(target.posY - y) < 10) {
                GameState.floatingEffects.removeElement(this);
                return;
            }
            return;
        }
        if (y2 == 2) {
            for (int i = 0; i < x4.length; i++) {
                // Each particle rises by 0 to 4 pixels per frame, depending on the frame counter.
                y4[i] -= GameView.frameCounter % 5;
                if (dir[i] == -1)
                    x4[i]--;
                else
                    x4[i]++;
                // Reversing at the edges keeps each particle within about 20 either side of x3.
                if (x4[i] <= x3 - 20
                        || x4[i] >= x3 + 20)
                    dir[i] = -dir[i];
                if (y4[i] < 0)
                    GameState.floatingEffects
                            .removeElement(this);
            }

        }
    }

    public final void render(ScaledGraphics graphics) {
        if (y2 == 1) {
            // Counter values 3 and 4 out of every 5 show frame 1433, and 0 to 2 show frame 1434.
            if (GameView.frameCounter % 5 > 2)
                SpriteSheetCache.drawFrameWithFlags(graphics, 1433,
                        x, y, 0, 3);
            else
                SpriteSheetCache.drawFrameWithFlags(graphics, 1434,
                        x, y, 0, 3);
            return;
        }
        for (int i = 0; i < x4.length; i++)
            if (GameView.frameCounter % 5 > 2)
                SpriteSheetCache.drawFrameWithFlags(graphics, 1433,
                        x4[i], y4[i], 0, 3);
            else
                SpriteSheetCache.drawFrameWithFlags(graphics, 1434,
                        x4[i], y4[i], 0, 3);

    }
}

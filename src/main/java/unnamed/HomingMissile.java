/*
 * Moves a projectile that either follows a falling arc or steers toward the first player, and
 * removes itself from GameState.homingMissiles when it enters that player's box. Actions 1 to 3
 * are the arc. When the vertical speed reaches exactly 6, the arc ends and the projectile is aimed
 * at the stored target at speed 11. Otherwise it re-aims at the player's centre every frame, with
 * a speed that grows each frame.
 */
package unnamed;

public final class HomingMissile {

    private int x2;
    private int y;
    private int direction;
    private int x;
    private int targetX;
    private int targetY;
    private int action;
    private int count;
    private int frame;
    /**
     * Only the first entry is read, as the length of the 0 to 3 frame cycle.
     */
    private static int animFrames[] = {
            4, 1, 4
    };


    public final void update() {
        if (action > 0 && action < 4) {
            x += x2;
            y += direction;
            // Vertical speed grows by 2 each frame, like gravity, while the horizontal speed is
            // pulled in toward the range -2 to 2.
            direction += 2;
            if (x2 < -2)
                x2++;
            if (x2 > 2)
                x2--;
            if (direction == 6) {
                // Action 2 goes straight to homing (action 0); other arc actions go to 4, which
                // also uses the homing branch.
                if (action == 2)
                    action = 0;
                else
                    action = 4;
                count = 11;
                x2 = MathUtil.scaleBySin(
                        MathUtil.angleOf(targetX - x, targetY - y),
                        count);
                direction = MathUtil.scaleByCos(
                        MathUtil.angleOf(targetX - x, targetY - y),
                        count);
            }
            return;
        }
        Player player = (Player) GameState.players
                .elementAt(0);
        targetX = player.posX;
        // The aim point is the player's vertical centre, posY minus halfHeight.
        targetY = player.posY - player.halfHeight;
        // The step uses last frame's velocity, and the new velocity is only computed afterwards.
        x += x2;
        y += direction;
        // count is the speed magnitude, so the projectile speeds up by one unit per frame while
        // homing.
        count++;
        x2 = MathUtil.scaleBySin(
                MathUtil.angleOf(targetX - x, targetY - y),
                count);
        direction = MathUtil.scaleByCos(
                MathUtil.angleOf(targetX - x, targetY - y),
                count);
        frame++;
        if (frame == animFrames[0])
            frame = 0;
        // A hit needs the projectile strictly inside the player's half-width and half-height box
        // around the aim point.
        if (x < targetX + player.halfWidth && x > targetX - player.halfWidth
                && y < targetY + player.halfHeight
                && y > targetY - player.halfHeight)
            GameState.homingMissiles.removeElement(this);
    }

}

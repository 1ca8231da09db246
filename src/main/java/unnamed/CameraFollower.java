package unnamed;

/**
 * Camera that smoothly follows the player's current target and draws a
 * sprite facing the target.
 *
 * Snaps when close, eases in when far, and resets once the cooldown has
 * run out or the camera is inside the target's box.
 */
public final class CameraFollower {

    private Player game;
    private Vector3 sprites = null;

    private int targetX, targetY;
    public int cameraX, cameraY;
    private int stepX, stepY;
    private int velocityX, velocityY;
    public int frameCooldown = 0;

    private static byte[] spriteIndices;
    private static int[] angleBounds;
    private static int[] spriteSizes;

    static {
        spriteIndices = new byte[]{};
        angleBounds = new int[]{};
        spriteSizes = new int[]{};
    }

    public CameraFollower(Player g, Vector3 s) {
        game = g;
        sprites = s;
    }

    public final void draw(ScaledGraphics g) {
        int sector = 0;
        int ang = MathUtil.angleOf(targetX - cameraX,
                -(targetY - cameraY));
        for (int frm = 0; frm < angleBounds.length - 1; ++frm) {
            if (ang >= angleBounds[frm] && ang <= angleBounds[frm + 1]) {
                sector = frm < 16 ? frm : 0;
                break;
            }
        }
        int frame = sector;
        try {
            SpriteSheetCache.drawFrameWithFlags(g,
                    sprites.components[spriteIndices[frame]],
                    cameraX, cameraY, spriteSizes[frame], 3);
        } catch (Exception ignored) {
        }
    }

    private void reset() {
        game.followTarget = null;
        velocityX = velocityY = 0;
        stepX = stepY = 0;
        targetX = targetY = 0;
        cameraX = cameraY = 0;
        game.resetMovement();
        if (game.moving)
            game.stopMoving();
    }

    public final void update() {

        if (game.mainTarget != null
                || game.altTarget != null) {
            if (game.mainTarget != null) {
                targetX = game.mainTarget.posX;
                targetY = game.mainTarget.posY
                        - game.mainTarget.height / 4;
            } else if (game.altTarget != null) {
                targetX = game.altTarget.posX;
                targetY = game.altTarget.posY
                        - game.altTarget.height / 4;
            }

            int shiftX;
            int dist = targetX - cameraX + (targetY - cameraY);

            // Determine shift amount based on distance; a smaller shift moves faster
            if (dist < 60) {
                shiftX = 3;
            } else if (dist < 30) {
                shiftX = 2;
            } else {
                shiftX = 4;
            }

            if (cameraX != targetX) {
                dist = targetX - cameraX;
                if (dist > 0 && dist < 5) {
                    cameraX = targetX;
                } else if (dist < 0 && dist > -5) {
                    cameraX = targetX;
                } else {
                    // Accumulate the step; the low 4 bits carry over
                    stepX = (targetX - cameraX) << 2;
                    velocityX += stepX;
                    cameraX += velocityX >> shiftX;
                    velocityX &= 0xf;
                }
            }
            if (cameraY != targetY) {
                dist = targetY - cameraY;
                if (dist > 0 && dist < 5) {
                    cameraY = targetY;
                } else if (dist < 0 && dist > -5) {
                    cameraY = targetY;
                } else {
                    stepY = (targetY - cameraY) << 2;
                    velocityY += stepY;
                    cameraY += velocityY >> shiftX;
                    velocityY &= 0xf;
                }
            }
            int camX1 = 0, camY1 = 0, camX2 = 0, camY2 = 0;
            if (game.mainTarget != null) {
                camX1 = targetX - game.mainTarget.width / 4;
                camX2 = targetX + game.mainTarget.width / 4;
                camY1 = targetY - game.mainTarget.height / 4;
                camY2 = targetY + game.mainTarget.height / 4;
            } else if (game.altTarget != null) {
                camX1 = targetX - game.altTarget.width / 4;
                camX2 = targetX + game.altTarget.width / 4;
                camY1 = targetY - game.altTarget.height / 4;
                camY2 = targetY + game.altTarget.height / 4;
            }
            if (frameCooldown > 0) {
                --frameCooldown;
            }
            if (frameCooldown != 0
                    && (cameraX < camX1 || cameraX > camX2
                    || cameraY < camY1 || cameraY > camY2)) {
                return;
            }
        }
        reset();
    }
}

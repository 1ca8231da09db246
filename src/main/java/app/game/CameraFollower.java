package app.game;

public final class CameraFollower {
    private Player host;
    private Actor sprites;
    public int followTimer;
    public int currentX;
    public int currentY;
    private int targetX;
    private int targetY;
    private int deltaX;
    private int deltaY;
    private int accumX;
    private int accumY;

    private static byte[] frameMap = new byte[]{};
    private static int[] angleThresholds = new int[]{};
    private static int[] frameOffsets = new int[]{};

    public CameraFollower(Player host, Actor sprites) {
        this.followTimer = 0;
        this.sprites = null;
        this.host = host;
        this.sprites = sprites;
    }

    public final void draw(ScaledGraphics g) {
        // pick the sprite frame for the direction towards the target
        int angle = TrigMath.atan2(targetX - currentX, -(targetY - currentY));
        int idx = 0;
        for (int i = 0; i < angleThresholds.length - 1; i++) {
            if (angle >= angleThresholds[i] &&
                    angle <= angleThresholds[i + 1]) {
                idx = i >= 16 ? 0 : i;
                break;
            }
        }
        try {
            SpriteDrawer.drawFrame(g, sprites.frames[frameMap[idx]], currentX, currentY, frameOffsets[idx], 3);
        } catch (Exception e) {
        }
    }

    private void reset() {
        host.cameraTarget = null;
        targetX = targetY = currentX = currentY = deltaX = deltaY = accumX = accumY = 0;
        host.resetFollow();
        if (host.isFollowing)  {
            host.stopFollowing();
        }
    }

    public final void update() {
        if (host.followTarget != null || host.altTarget != null) {
            if (host.followTarget != null) {
                targetX = host.followTarget.worldX;
                targetY = host.followTarget.worldY - host.followTarget.height / 4;
            } else if (host.altTarget != null) {
                targetX = host.altTarget.posX;
                targetY = host.altTarget.posY - host.altTarget.height / 4;
            }
            int dx = targetX - currentX;
            int dy = targetY - currentY;
            int smooth = 4;
            if (dx + dy < 60) {
                smooth = 3;
            } else if (dx + dy < 30) {
                smooth = 2;
            }
            if (currentX != targetX) {
                if (dx > 0 && dx < 5) {
                    currentX = targetX;
                } else {
                    if (dx < 0 && dx > -5) {
                        currentX = targetX;
                    } else {
                        deltaX = targetX - currentX << 2;
                        accumX += deltaX;
                        currentX += accumX >> smooth;
                        accumX = accumX & 15;
                    }
                }
            }
            if (currentY != targetY) {
                if (dy > 0 && dy < 5) {
                    currentY = targetY;
                } else {
                    if (dy < 0 && dy > -5) {
                        currentY = targetY;
                    } else {
                        deltaY = targetY - currentY << 2;
                        accumY += deltaY;
                        currentY += accumY >> smooth;
                        accumY = accumY & 15;
                    }
                }
            }
            int bboxX2 = 0, bboxY1 = 0, bboxX1 = 0, bboxY2 = 0;
            if (host.followTarget != null) {
                bboxX1 = targetX - host.followTarget.width / 4;
                bboxX2 = targetX + host.followTarget.width / 4;
                bboxY1 = targetY - host.followTarget.height / 4;
                bboxY2 = targetY + host.followTarget.height / 4;
            } else if (host.altTarget != null) {
                bboxX1 = targetX - host.altTarget.width / 4;
                bboxX2 = targetX + host.altTarget.width / 4;
                bboxY1 = targetY - host.altTarget.height / 4;
                bboxY2 = targetY + host.altTarget.height / 4;
            }
            if (followTimer > 0) {
                followTimer--;
            }
            // keep following while the timer runs and the target box is not reached
            if (followTimer != 0 && (currentX < bboxX1 || currentX > bboxX2 ||
                    currentY < bboxY1 || currentY > bboxY2)) {
                return;
            }
        }
        reset();
    }
}

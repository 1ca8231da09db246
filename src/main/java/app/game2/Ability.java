/*
 * Holds one ability's icon geometry and cooldown timing, and draws its icon with a cooldown
 * overlay. isCoolingDown and drawCooldown both compare the time since lastUsedTime against
 * cooldownMs, while the width and height it reports can be replaced by AutoPlayer values.
 */
package app.game2;

public final class Ability {
    public short id;
    public Variant[] variants;
    public EntityType type;
    public int iconX;
    public int iconY;
    public int baseWidth;
    public int baseHeight;
    public int offsetX;
    public int offsetY;
    public int cooldownMs;
    public long lastUsedTime;
    public boolean flashing = false;

    /**
     * True while fewer than cooldownMs milliseconds have passed since lastUsedTime; for example, a
     * use 1000 ms ago with cooldownMs 3000 gives true.
     */
    public boolean isCoolingDown() {
        return System.currentTimeMillis() - this.lastUsedTime < (long)this.cooldownMs;
    }

    public void drawCooldown(int x, int y, ScaledGraphics scaledGraphics) {
        ImageAtlas.drawFrame(scaledGraphics, this.type.id, x, y, 0, Palette.current);
        long elapsed = System.currentTimeMillis() - this.lastUsedTime;
        if (elapsed < (long)this.cooldownMs) {
            scaledGraphics.setColor(3355443);
            // Flashing alternates the fill color in runs of three frames: frames 0 to 2 of every
            // six use the first color and frames 3 to 5 use the second.
            if (this.flashing && MainCanvas.frameCount % 6 > 2) {
                scaledGraphics.setColor(4473924);
            }
            // Overlay shrinks from the top of the 18-pixel icon as the cooldown passes
            int recharged = (int)(elapsed * 18L / (long)this.cooldownMs);
            // With cooldownMs 3000 and 1500 ms elapsed, recharged is 9, so a fill 9 pixels high
            // covers y to y+9, the lower half of the icon.
            scaledGraphics.fillRect(x - 9, y - 9 + recharged, 18, 18 - recharged);
        } else {
            // Flashing is cleared here only when the icon is drawn after its cooldown has ended.
            this.flashing = false;
        }
    }

    public int getWidth() {
        // While AutoPlayer.autoRepeat is set, AutoPlayer.spawnCount is reported instead of
        // baseWidth; getHeight does the same with alertShown and noteCount.
        return AutoPlayer.autoRepeat ? AutoPlayer.spawnCount : this.baseWidth;
    }

    public int getHeight() {
        return AutoPlayer.alertShown ? AutoPlayer.noteCount : this.baseHeight;
    }
}

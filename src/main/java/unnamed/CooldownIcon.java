/*
 * Holds one timed icon. Its start time and duration decide whether it is active. draw paints its
 * sprite and then, while time remains, covers it with a grey square. getX and getY return the
 * stored default position unless an AutoPlayer flag selects an AutoPlayer value instead.
 */
package unnamed;

public final class CooldownIcon {
    public short id;
    public EntityType type;
    public long startTime;
    public int durationMs;
    public boolean flashing = false;
    public int currentX;
    public int currentY;
    public int defaultX;
    public int defaultY;
    public int originX;
    public int originY;
    public ItemRef[] frames;

    /**
     * Active only while fewer than durationMs milliseconds have passed since startTime; at exactly
     * durationMs the icon is already inactive.
     */
    public final boolean isActive() {
        long elapsed = System.currentTimeMillis() - this.startTime;
        if (elapsed < this.durationMs) {
            return true;
        } else {
            return false;
        }
    }

    public final void draw(int x, int y, ScaledGraphics g) {
        SpriteSheetCache.drawFrameWithFlags(g, this.type.id, x, y, 0, ColorPalette.defaultPalette);
        long elapsed;
        if ((elapsed = System.currentTimeMillis() - this.startTime) < (long) this.durationMs) {
             g.setColor(3355443);
             // While flashing, the colour alternates on a six-frame cycle: counter remainders 3 to
             // 5 use the second grey, 0 to 2 keep the first.
             if (this.flashing && GameView.frameCounter % 6 > 2) {
                g.setColor(4473924);
             }

             // overlay shrinks from the top as the cooldown elapses
             int h = (int) (elapsed * 18L / (long) this.durationMs);
             // With durationMs 1000 and 500 ms elapsed, h is 9, so the fill starts at y and is 9
             // tall, covering the lower half of the 18-pixel square centred on x, y.
             g.fillRect(x - 9, y - 9 + h, 18, 18 - h);
        } else {
              // Once the time is up the flashing flag is cleared, so a later restart draws steady
              // until something sets it again.
              this.flashing = false;
        }
    }
    
    public final int getX() {
        if (AutoPlayer.autoDrink) {
            return AutoPlayer.damageBoost;
        } else {
            return this.defaultX;
        }
    }
    
    public final int getY() {
        if (AutoPlayer.autoLoot) {
            return AutoPlayer.blinkDelay;
        } else {
            return this.defaultY;
        }
    }
}

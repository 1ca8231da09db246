/*
 * Keeps a list of sprite animations and draws, overlays and advances them as a group. Both draw
 * passes place each animator at startX, at startY, or at startY + startY2 + 4 for animators marked
 * ready. Both tick methods advance each animator, drop the finished ones, and empty the whole list
 * when the byte and int arguments are 0 and 14, or 1 and 0.
 */
package app.game2;

public class WidgetGroup {

    /**
     * Null entries are skipped by every pass below.
     */
    public SyncVector items = new SyncVector();

    public final void drawItems(ScaledGraphics scaledGraphics, int startX, int startY, int startY2) {
        for (int i = 0; i < this.items.size(); i++) {
            SpriteAnimator spriteAnimator = (SpriteAnimator) this.items.elementAt(i);
            if (spriteAnimator != null) {
                int y = startY;
                if (spriteAnimator.ready) {
                    y = startY + startY2 + 4;
                }
                spriteAnimator.drawFrame(scaledGraphics, startX, y);
            }
        }
    }

    public final void updateItems(ScaledGraphics scaledGraphics, int startX, int startY, int startY2) {
        for (int i = 0; i < this.items.size(); i++) {
            SpriteAnimator spriteAnimator = (SpriteAnimator) this.items.elementAt(i);
            if (spriteAnimator != null) {
                int y = startY;
                if (spriteAnimator.ready) {
                    y = startY + startY2 + 4;
                }
                spriteAnimator.drawOverlay(scaledGraphics, startX, y);
            }
        }
    }

    public final void tickItems(byte b, int i) {
        for (int i2 = 0; i2 < this.items.size(); i2++) {
            SpriteAnimator spriteAnimator = (SpriteAnimator) this.items.elementAt(i2);
            if (spriteAnimator != null) {
                spriteAnimator.advanceFrame();
                if (spriteAnimator.finished) {
                    this.items.removeElement(spriteAnimator);
                }
            }
        }
        // The list is cleared only after advancing, so each animator still gets this tick's frame
        // first.
        if (b == 0 && i == 14) {
            this.items.removeAllElements();
        }
        if (b == 1 && i == 0) {
            this.items.removeAllElements();
        }
    }

    /**
     * Performs the same steps as tickItems.
     */
    public final void tickItemsAlt(byte b, int i) {
        for (int i2 = 0; i2 < this.items.size(); i2++) {
            SpriteAnimator spriteAnimator = (SpriteAnimator) this.items.elementAt(i2);
            if (spriteAnimator != null) {
                spriteAnimator.advanceFrame();
                if (spriteAnimator.finished) {
                    this.items.removeElement(spriteAnimator);
                }
            }
        }
        if (b == 0 && i == 14) {
            this.items.removeAllElements();
        }
        if (b == 1 && i == 0) {
            this.items.removeAllElements();
        }
    }
}

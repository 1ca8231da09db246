/*
 * Keeps a list of sprite animations that are drawn at a screen point and advanced on each update.
 * The two draw methods differ only in calling the primary or the secondary paint of each
 * animation. Both move animations that have loopEnabled set down below a band of the given height,
 * with a 4-pixel gap. The two update methods are identical. They advance the animations, drop
 * those that report finished, and empty the whole list for two caller/mode pairs.
 */
package app.game;

public class ItemList {
    /**
     * Holds SpriteAnimation objects, which are cast on read; null slots are skipped by every
     * method here.
     */
    public SyncVector items = new SyncVector();

    public final void drawItems(ScaledGraphics gb, int screenX, int screenY, int height) {
        for (int j = 0; j < this.items.size(); j++) {
            SpriteAnimation obj = (SpriteAnimation) this.items.elementAt(j);
            if (obj != null) {
                int iOffset = screenY;
                if (obj.loopEnabled) {
                    // Looping animations sit under the band, for example screenY 100 with height
                    // 20 draws at 124.
                    iOffset = screenY + height + 4;
                }
                obj.paintPrimary(gb, screenX, iOffset);
            }
        }
    }

    public final void drawItemsOverlay(ScaledGraphics gb, int screenX, int screenY, int height) {
        for (int j = 0; j < this.items.size(); j++) {
            SpriteAnimation obj = (SpriteAnimation) this.items.elementAt(j);
            if (obj != null) {
                int iOffset = screenY;
                if (obj.loopEnabled) {
                    iOffset = screenY + height + 4;
                }
                obj.paintSecondary(gb, screenX, iOffset);
            }
        }
    }

    public final void updateAndPrune(byte caller, int mode) {
        for (int j = 0; j < this.items.size(); j++) {
            SpriteAnimation obj = (SpriteAnimation) this.items.elementAt(j);
            if (obj != null) {
                // The frame advances before the finished check, so an animation is removed on the
                // same pass in which it reaches its end.
                obj.advanceFrame();
                if (obj.finished) {
                    this.items.removeElement(obj);
                }
            }
        }
        // The list is emptied after the advance pass for caller 0 with mode 14 and for caller 1
        // with mode 0; any other pair keeps the survivors.
        if (caller == 0 && mode == 14) {
            this.items.removeAllElements();
        }
        if (caller == 1 && mode == 0) {
            this.items.removeAllElements();
        }
    }

    public final void updateAndPruneEvent(byte caller, int mode) {
        for (int j = 0; j < this.items.size(); j++) {
            SpriteAnimation obj = (SpriteAnimation) this.items.elementAt(j);
            if (obj != null) {
                obj.advanceFrame();
                if (obj.finished) {
                    this.items.removeElement(obj);
                }
            }
        }
        if (caller == 0 && mode == 14) {
            this.items.removeAllElements();
        }
        if (caller == 1 && mode == 0) {
            this.items.removeAllElements();
        }
    }
}

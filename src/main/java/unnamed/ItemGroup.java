/*
 * Keeps a list of animated MenuItems and draws or advances all of them each frame. Both render
 * methods draw every non-null item at the same x. Looping items are drawn lower, at y + offset +
 * 4. Both update methods advance each item one frame and drop the items that report finished. They
 * empty the whole list when the mode and state pair is (0, 14) or (1, 0).
 */
package unnamed;

public class ItemGroup {
    public ItemList items;

    /**
     * Draws each item's current frame. For example, y 100 with offset 6 puts looping items at 110.
     */
    public final void renderItems(Graphics graphics, int x, int y, int offset) {
        for(int index = 0; index < this.items.size(); ++index) {
            MenuItem item;
            if((item = (MenuItem)this.items.elementAt(index)) != null) {
                int drawY = y;
                if(item.looping) {
                    drawY = y + offset + 4;
                }

                item.drawCurrentFrame(graphics, x, drawY);
            }
        }

    }

    /**
     * Uses the same placement as renderItems, but draws each item's overlay instead of its frame.
     */
    public final void renderItemsAlt(Graphics graphics, int x, int y, int offset) {
        for(int index = 0; index < this.items.size(); ++index) {
            MenuItem item;
            if((item = (MenuItem)this.items.elementAt(index)) != null) {
                int drawY = y;
                if(item.looping) {
                    drawY = y + offset + 4;
                }

                item.drawCurrentOverlay(graphics, x, drawY);
            }
        }

    }

    /**
     * Items are advanced before the list-clearing checks, so items cleared this call still get
     * their last frame step.
     */
    public final void updateItems(byte mode, int state) {
        int index;
        for(index = 0; index < this.items.size(); ++index) {
            MenuItem item;
            if((item = (MenuItem)this.items.elementAt(index)) != null) {
                item.advanceFrame();
                if(item.finished) {
                    this.items.removeElement(item);
                }
            }
        }

        // Either of these mode and state pairs removes every item, finished or not.
        if(mode == 0 && state == 14) {
            this.items.removeAllElements();
        }

        if(mode == 1 && state == 0) {
            this.items.removeAllElements();
        }

    }

    /**
     * Its body matches updateItems, advancing frames, dropping finished items and clearing on the
     * same two mode and state pairs.
     */
    public final void pruneItems(byte mode, int state) {
        int index;
        for(index = 0; index < this.items.size(); ++index) {
            MenuItem item;
            if((item = (MenuItem)this.items.elementAt(index)) != null) {
                item.advanceFrame();
                if(item.finished) {
                    this.items.removeElement(item);
                }
            }
        }

        if(mode == 0 && state == 14) {
            this.items.removeAllElements();
        }

        if(mode == 1 && state == 0) {
            this.items.removeAllElements();
        }

    }

    public ItemGroup() {
        this.items = new ItemList();
    }
}

/*
 * Allocates an empty array of sprite-frame cells whose length depends on a type code; types 0 to 3
 * give 8, 18, 10 or 2 slots.
 */
package app.game;

public final class CellGroup {
    public SpriteFrame2[] cells;

    /**
     * Any type outside 0 to 3 leaves cells null, and every element of a new array stays null until
     * filled elsewhere.
     */
    public CellGroup(int type) {
        super();
        if(type == 0) {
            this.cells = new SpriteFrame2[8];
        }

        if(type == 1) {
            this.cells = new SpriteFrame2[18];
        }

        if(type == 2) {
            this.cells = new SpriteFrame2[10];
        }

        if(type == 3) {
            this.cells = new SpriteFrame2[2];
        }
    }
}

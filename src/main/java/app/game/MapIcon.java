/*
 * Draws a map icon centred on a 24-pixel tile. The image comes from GameState.imageCache by
 * iconId, and nothing is drawn in text-only mode or when no image is cached.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class MapIcon {
    private int x;
    private int y;
    public int iconId;

    public MapIcon(int tileX, int tileY) {
        // Tile (2, 3) maps to x 60, the tile's horizontal centre, and y 99, three pixels below the
        // tile's bottom edge.
        x = tileX * 24 + 12;
        y = tileY * 24 + 24 + 3;
    }

    private Object getImage() {
        Object img;
        img = GameState.imageCache.get(String.valueOf(iconId));
        if (img != null) {
            return img;
        }
        return null;
    }

    public final void draw(ScaledGraphics g) {
        if (!GameScreen.textOnly) {
            if (getImage() != null) {
                // 33 equals the MIDP Graphics HCENTER | BOTTOM constant.
                g.drawImageAt((Image) getImage(), x, y, 33);
            }
        }
    }
}

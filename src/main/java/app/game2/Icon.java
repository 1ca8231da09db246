/*
 * Draws an image centered in a 24-pixel grid cell, looking it up by imageId in Location.images on
 * every draw, and skips drawing while MainCanvas.recordStoreMissing is set or no image is found.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class Icon {

    public int imageId;
    private int x;
    private int y;

    public Icon(int column, int row) {
        this.x = column * 24 + 12;
        this.y = row * 24 + 24 + 3;
    }

    public final void draw(ScaledGraphics graphics) {
        if (!MainCanvas.recordStoreMissing && this.getImage() != null) {
            graphics.drawImage((Image) this.getImage(), this.x, this.y, 33);
        }
    }

    private Object getImage() {
        Object image;
        return (image = Location.images.get(String.valueOf(this.imageId))) != null ? image : null;
    }
}

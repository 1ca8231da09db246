/*
 * Treats an image as a vertical strip of equal frames. The constructor counts whole frames by
 * integer division and stores each frame's top y. For example, a 100-pixel image with 32-pixel
 * frames gives frames at 0, 32 and 64, and the last 4 rows are never drawn. drawFrame draws the
 * frame's region from the left edge through ScaledGraphics and skips frame numbers out of range.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    private Image image;
    private int[] frameOffsets;
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    private int imageHeight;

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.imageHeight = image.getHeight();
        this.frameCount = this.imageHeight / frameHeight;
        this.frameOffsets = new int[this.frameCount];

        for (int frame = 0; frame < this.frameCount; ++frame) {
            this.frameOffsets[frame] = frame * frameHeight;
        }

    }

    public final void drawFrame(int frame, int x, int y, int transform, int anchor, ScaledGraphics graphics) {
        if (frame >= 0 && frame < this.frameCount) {
            graphics.drawImageRegion(this.image, 0, this.frameOffsets[frame], this.frameWidth, this.frameHeight, transform, x, y, anchor);
        }

    }
}

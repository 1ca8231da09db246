/*
 * Draws single frames from an image whose equal-height frames are stacked top to bottom. The
 * constructor works out the top row of each frame, and drawFrame draws that region through
 * ScaledGraphics. Frame numbers out of range draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TileStrip {

   private int height;
   private int frameWidth;
   private int[] rowOffsets;
   private Image image;
   private int frameHeight;
   private int frameCount;

   public TileStrip(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.height = image.getHeight();
      // frames are stacked vertically in the image
      this.frameCount = this.height / frameHeight;
      // Example: a 64-pixel-high image with frame height 16 gives 4 frames at rows 0, 16, 32 and
      // 48; rows below the last full frame are ignored.
      this.rowOffsets = new int[this.frameCount];

      for(int i = 0; i < this.frameCount; ++i) {
         this.rowOffsets[i] = i * frameHeight;
      }

   }

   public final void drawFrame(int frame, int x, int y, int transform, int anchor, ScaledGraphics graphics) {
      if(frame >= 0 && frame < this.frameCount) {
         graphics.drawImageRegion(this.image, 0, this.rowOffsets[frame], this.frameWidth, this.frameHeight, transform, x, y, anchor);
      }

   }
}

/*
 * Wraps an MIDP Graphics so callers draw in logical units. Each drawing method multiplies its
 * coordinates and sizes by the shared static scale before delegating, and the origin and
 * image-size getters divide by it. Colour passes through unscaled.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics {
   public static int scale = 1;
   /**
    * Stays null after the no-argument constructor and must be set before any drawing call.
    */
   public Graphics graphics;

   static {
      new String(new char[0]);
   }

   public ScaledGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public ScaledGraphics() {
   }

   public final void fillRoundedRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      arcWidth *= scale;
      arcHeight *= scale;
      this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
   }

   /**
    * Source coordinates are scaled too, so they address the image's pixels at the scaled size;
    * e.g. at scale 2, a source x of 10 reads pixel 20.
    */
   public final void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      x *= scale;
      y *= scale;
      srcX *= scale;
      srcY *= scale;
      width *= scale;
      height *= scale;
      this.graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
   }

   public final int getOriginY() {
      // Integer division truncates: a translation of 7 at scale 2 reads as 3.
      return this.graphics.getTranslateY() / scale;
   }

   /**
    * Only the position is scaled; the image is drawn at its own pixel size.
    */
   public final void drawImageAt(Image image, int x, int y, int anchor) {
      x *= scale;
      y *= scale;
      this.graphics.drawImage(image, x, y, anchor);
   }

   // Always draws a full circle outline; the last two arguments are ignored.
   public final void fillEllipse(int x, int y, int width, int height, int startAngle, int arcAngle) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      this.graphics.drawArc(x, y, width, height, 0, 360);
   }

   public final void fillRectangle(int x, int y, int width, int height) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      this.graphics.fillRect(x, y, width, height);
   }

   /**
    * Logical height of an image, e.g. 64 pixels at scale 2 give 32.
    */
   public static int getImageHeight(Image image) {
      return image.getHeight() / scale;
   }

   /**
    * The offset is given in logical units, matching what getOriginX and getOriginY return.
    */
   public final void translate(int dx, int dy) {
      dx *= scale;
      dy *= scale;
      this.graphics.translate(dx, dy);
   }

   public final void drawRoundedRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      arcWidth *= scale;
      arcHeight *= scale;
      this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
   }

   public static int getImageWidth(Image image) {
      return image.getWidth() / scale;
   }

   public final int getOriginX() {
      return this.graphics.getTranslateX() / scale;
   }

   public final void setColor(int color) {
      this.graphics.setColor(color);
   }

   public final void drawRectangle(int x, int y, int width, int height) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      this.graphics.drawRect(x, y, width, height);
   }

   public final void setClipRect(int x, int y, int width, int height) {
      x *= scale;
      y *= scale;
      width *= scale;
      height *= scale;
      this.graphics.setClip(x, y, width, height);
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      x1 *= scale;
      y1 *= scale;
      x2 *= scale;
      y2 *= scale;
      this.graphics.drawLine(x1, y1, x2, y2);
   }
}

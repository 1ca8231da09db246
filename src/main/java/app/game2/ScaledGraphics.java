/*
 * Wraps a MIDP Graphics so callers draw in logical units: each drawing call multiplies coordinates
 * and sizes by the shared static scale before delegating, and the offset and image-size getters
 * divide by it. Colours and image pixels are not scaled, so images must already be at device size.
 * For example, at scale 2, fillRect(10, 5, 20, 8) fills device rectangle (20, 10, 40, 16).
 */
package app.game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics {
   public Graphics graphics;
   public static int scale = 1;

   static {
      new String(new char[]{});
   }

   public ScaledGraphics(Graphics g) {
      this.graphics = g;
   }

   /**
    * Leaves graphics null; it must be assigned before any drawing or offset call.
    */
   public ScaledGraphics() {
   }

   public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
      x *= scale;
      y *= scale;
      w *= scale;
      h *= scale;
      arcW *= scale;
      arcH *= scale;
      this.graphics.fillRoundRect(x, y, w, h, arcW, arcH);
   }

   public final void drawRegion(
      Image src, int xSrc, int ySrc, int width, int height, int transform, int x_dest, int y_dest, int anchor
   ) {
      x_dest *= scale;
      y_dest *= scale;
      // The source rectangle is scaled too, so xSrc, ySrc, width and height are logical units
      // inside an image stored at device size.
      xSrc *= scale;
      ySrc *= scale;
      width *= scale;
      height *= scale;
      this.graphics.drawRegion(src, xSrc, ySrc, width, height, transform, x_dest, y_dest, anchor);
   }

   public final int getOffsetY() {
      // Integer division truncates; a device translation of 3 at scale 2 reports 1.
      return this.graphics.getTranslateY() / scale;
   }

   public final void drawImage(Image img, int x, int y, int anchor) {
      x *= scale;
      y *= scale;
      this.graphics.drawImage(img, x, y, anchor);
   }

   /**
    * Passes r as the arc width and ignored1 as its height, and always draws the full 360-degree
    * sweep; arcAngle and startAngle are unused.
    */
   public final void drawCircle(int x, int y, int r, int ignored1, int arcAngle, int startAngle) {
      x *= scale;
      y *= scale;
      r *= scale;
      ignored1 *= scale;
      this.graphics.drawArc(x, y, r, ignored1, 0, 360);
   }

   public final void fillRect(int x, int y, int w, int h) {
      x *= scale;
      y *= scale;
      w *= scale;
      h *= scale;
      this.graphics.fillRect(x, y, w, h);
   }

   public static int getImageHeight(Image img) {
      return img.getHeight() / scale;
   }

   public final void translate(int x, int y) {
      x *= scale;
      y *= scale;
      this.graphics.translate(x, y);
   }

   public final void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
      x *= scale;
      y *= scale;
      w *= scale;
      h *= scale;
      arcW *= scale;
      arcH *= scale;
      this.graphics.drawRoundRect(x, y, w, h, arcW, arcH);
   }

   public static int getImageWidth(Image img) {
      return img.getWidth() / scale;
   }

   public final int getOffsetX() {
      return this.graphics.getTranslateX() / scale;
   }

   public final void setColor(int color) {
      this.graphics.setColor(color);
   }

   public final void drawRect(int x, int y, int w, int h) {
      x *= scale;
      y *= scale;
      w *= scale;
      h *= scale;
      this.graphics.drawRect(x, y, w, h);
   }

   public final void setClip(int x, int y, int w, int h) {
      x *= scale;
      y *= scale;
      w *= scale;
      h *= scale;
      this.graphics.setClip(x, y, w, h);
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      x1 *= scale;
      y1 *= scale;
      x2 *= scale;
      y2 *= scale;
      this.graphics.drawLine(x1, y1, x2, y2);
   }
}

/*
 * Wraps an lcdui Graphics and takes all coordinates in logical units, multiplying each position
 * and size by the shared static scale before it delegates the call. Reading the translation or an
 * image's size does the reverse and divides by the scale. Colours and anchors pass through
 * unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics {
  public Graphics graphics;
  /**
   * Shared by every instance; with scale 2, fillRect(10, 5, 20, 8) fills the device rectangle (20,
   * 10, 40, 16).
   */
  public static int scale = 1;

  public ScaledGraphics(Graphics graphics) {
    this.graphics = graphics;
  }

  /**
   * This constructor leaves graphics null, so the field must be assigned before any drawing call.
   */
  public ScaledGraphics() {
  }

  public final void fillRoundedRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    int scaledX = x * scale;
    int scaledY = y * scale;
    int scaledWidth = width * scale;
    int scaledHeight = height * scale;
    int scaledArcWidth = arcWidth * scale;
    int scaledArcHeight = arcHeight * scale;
    this.graphics.fillRoundRect(scaledX, scaledY, scaledWidth, scaledHeight, scaledArcWidth, scaledArcHeight);
  }

  /**
   * Both the source rectangle and the destination are scaled, so the image is expected at device
   * resolution.
   */
  public final void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
    int scaledX = x * scale;
    int scaledY = y * scale;
    srcX *= scale;
    srcY *= scale;
    width *= scale;
    height *= scale;
    this.graphics.drawRegion(image, srcX, srcY, width, height, transform, scaledX, scaledY, anchor);
  }

  /**
   * Integer division truncates the result: a device translation of 5 at scale 2 reads back as 2.
   */
  public final int getOriginY() {
    return this.graphics.getTranslateY() / scale;
  }

  /**
   * Only the anchor point is scaled, and the image is drawn at its own pixel size.
   */
  public final void drawImage(Image image, int x, int y, int anchor) {
    x *= scale;
    y *= scale;
    this.graphics.drawImage(image, x, y, anchor);
  }

  public final void drawCircle(int x, int y, int width, int height, int startAngle, int arcAngle) {
    int scaledX = x * scale;
    int scaledY = y * scale;
    int scaledWidth = width * scale;
    int scaledHeight = height * scale;
    this.graphics.drawArc(scaledX, scaledY, scaledWidth, scaledHeight, 0, 360);
  }

  public final void fillRect(int x, int y, int width, int height) {
    int scaledX = x * scale;
    int scaledY = y * scale;
    int scaledWidth = width * scale;
    int scaledHeight = height * scale;
    this.graphics.fillRect(scaledX, scaledY, scaledWidth, scaledHeight);
  }

  /**
   * Image height in logical units, truncated by integer division.
   */
  public static int getScaledHeight(Image image) {
    return image.getHeight() / scale;
  }

  public final void translate(int x, int y) {
    int scaledX = x * scale;
    int scaledY = y * scale;
    this.graphics.translate(scaledX, scaledY);
  }

  public final void drawRoundedRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    int scaledX = x * scale;
    int scaledY = y * scale;
    int scaledWidth = width * scale;
    int scaledHeight = height * scale;
    int scaledArcWidth = arcWidth * scale;
    int scaledArcHeight = arcHeight * scale;
    this.graphics.drawRoundRect(scaledX, scaledY, scaledWidth, scaledHeight, scaledArcWidth, scaledArcHeight);
  }

  public static int getScaledWidth(Image image) {
    return image.getWidth() / scale;
  }

  public final int getOriginX() {
    return this.graphics.getTranslateX() / scale;
  }

  public final void setColor(int color) {
    this.graphics.setColor(color);
  }

  public final void drawRect(int x, int y, int width, int height) {
    int scaledX = x * scale;
    int scaledY = y * scale;
    int scaledWidth = width * scale;
    int scaledHeight = height * scale;
    this.graphics.drawRect(scaledX, scaledY, scaledWidth, scaledHeight);
  }

  public final void setClip(int x, int y, int width, int height) {
    int scaledX = x * scale;
    int scaledY = y * scale;
    int scaledWidth = width * scale;
    int scaledHeight = height * scale;
    this.graphics.setClip(scaledX, scaledY, scaledWidth, scaledHeight);
  }

  public final void drawLine(int x1, int y1, int x2, int y2) {
    int scaledX1 = x1 * scale;
    int scaledY1 = y1 * scale;
    int scaledX2 = x2 * scale;
    int scaledY2 = y2 * scale;
    this.graphics.drawLine(scaledX1, scaledY1, scaledX2, scaledY2);
  }

  static {
    char[] chars = new char[]{};
    new String(chars);
  }
}

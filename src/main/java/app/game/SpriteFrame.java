/*
 * Holds one sprite frame's source rectangle along with the positioning, timing and flag values
 * used to draw it.
 */
package app.game;

public final class SpriteFrame {
   public int regionX;
   public int regionY;
   public int regionWidth;
   public int regionHeight;
   public int offsetX;
   public int offsetY;
   public int originX;
   public int originY;
   public int delay;
   public int anchorX;
   public int anchorY;
   public int flags;
   public int frameCount;
}

/*
 * Pairs an image with the millisecond time it was created and a last-use time that starts at zero.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class CachedImage {
   public long createdAt;
   public Image image = null;
   public long lastUsed = 0L;

   public CachedImage() {
      this.createdAt = System.currentTimeMillis();
   }
}

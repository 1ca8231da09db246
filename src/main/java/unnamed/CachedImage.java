/*
 * Holds a loaded image with its creation time, in milliseconds, and a last-use timestamp starting
 * at 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CachedImage {
   public Image image = null;
   public long createdAt;
   public long lastUsed = 0L;

   public CachedImage() {
      this.createdAt = System.currentTimeMillis();
   }
}

/*
 * Data holder pairing a MIDP Image with a long timestamp.
 */
package app.game2;

import javax.microedition.lcdui.Image;

public final class CachedImage2 {
   public Image icon;
   public long timestamp;
}

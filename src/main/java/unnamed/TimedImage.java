/*
 * Pairs a loaded image with a long timestamp stored alongside it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TimedImage {
  
  public Image image;
  
  public long timestamp;
}

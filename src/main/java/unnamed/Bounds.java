/*
 * Holds a rectangle as its top-left corner plus its width and height.
 */
package unnamed;

public final class Bounds {
  
  public int left, top;
  
  public int width, height;
}

package unnamed;

/**
 * Holds three int components in a fixed array, all starting at zero.
 */
public final class Vector3 {
  public int[] magnitude = new int[3];

  public Vector3() {
  }
}

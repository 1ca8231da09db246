/*
 * A mutable integer point; z stays 0 unless set by the four-argument constructor, which ignores
 * its last argument.
 */
package app.game;

public final class Point3D {
   public int y;
   public int z;
   public int x;

   public Point3D(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public Point3D(int x, int y, int z, int unused) {
      this.x = x;
      this.y = y;
      this.z = z;
   }
}

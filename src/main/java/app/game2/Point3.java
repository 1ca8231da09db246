/*
 * Mutable integer point in two or three dimensions; the two-argument constructor leaves posZ at
 * zero.
 */
package app.game2;

public final class Point3 {
    public int posX;
    public int posY;
    public int posZ;

    public Point3(int posX, int posY, int posZ, int n) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }

    public Point3(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }
  
}

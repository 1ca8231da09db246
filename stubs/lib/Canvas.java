/* Stand-in for the missing lib layer: a javax.microedition.lcdui.Canvas whose paint and key events
   reach the code's own hooks PAINT, leyPressed and leyReleased. */
package lib;

import javax.microedition.lcdui.Graphics;

public abstract class Canvas extends javax.microedition.lcdui.Canvas {
    public abstract void PAINT(Graphics g);

    public abstract void leyPressed(int keyCode);

    public abstract void leyReleased(int keyCode);

    protected void paint(Graphics g) {
        PAINT(g);
    }

    protected void keyPressed(int keyCode) {
        leyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        leyReleased(keyCode);
    }
}

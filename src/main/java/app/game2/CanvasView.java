/*
 * Declares the callbacks every screen supplies: painting through a Graphics, key press and release
 * codes, and pointer press, drag and release coordinates.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;

public abstract class CanvasView {

    protected abstract void paint(Graphics g);

    protected abstract void onKeyPressed(int code);

    protected abstract void onKeyReleased(int code);

    protected abstract void onPointerPressed(int x, int y);

    protected abstract void onPointerDragged(int x, int y);

    protected abstract void onPointerReleased(int x, int y);

}

/*
 * Passes key and pointer input from the platform canvas to the current CanvasView, and paints by
 * handing the Graphics to it. Every handler does nothing while no view is set. Each input callback
 * first calls SystemStats.consumeTimeout. Pointer coordinates are divided by the zoom factor, so
 * views receive logical coordinates that match getLogicalWidth and getLogicalHeight.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
	
    public static GameCanvas instance;

    private int zoom;
	private int startFlag;

    public CanvasView screen;

    public GameCanvas() {
		startFlag = 1;
		zoom = 1;
		// Keeps the shared ScaledGraphics scale equal to this canvas's zoom of 1.
		ScaledGraphics.scale = 1;
    }

    public boolean hasPointerEvents() {
        return true;
    }

	@Override
	public void keyReleased(int keyCode) {
		// The timeout is consumed before dispatch, even when no view is set.
		SystemStats.consumeTimeout();
        if (screen != null) {
            screen.onKeyReleased(keyCode);
        }
    }

	@Override
	public void keyPressed(int keyCode) {
		SystemStats.consumeTimeout();
        if (screen != null) {
            screen.onKeyPressed(keyCode);
        }
    }

	public void pointerPressed(int x, int y) {
        SystemStats.consumeTimeout();
		// Integer division maps physical pixels to logical ones; with a zoom of 2, a touch at 101
		// would become 50.
		x /= this.zoom;
		y /= this.zoom;
        if (screen != null) {
            screen.onPointerPressed(x, y);
        }
    }

	@Override
	public void paint(Graphics graphics) {
        if (screen != null) {
            screen.paint(graphics);
        }
    }

    /**
     * Logical size is physical size divided by the zoom, the same scaling the pointer handlers
     * apply.
     */
    public final int getLogicalWidth() {
        return super.getWidth() / zoom;
    }

    public void pointerDragged(int x, int y) {
        SystemStats.consumeTimeout();
		x /= this.zoom;
		y /= this.zoom;
        if (screen != null) {
            screen.onPointerDragged(x, y);
        }
    }

	public final void setScreen(CanvasView screen) {
        this.screen = screen;
    }

    public final int getLogicalHeight() {
        return super.getHeight() / zoom;
    }

	public void pointerReleased(int x, int y) {
		SystemStats.consumeTimeout();
		x /= this.zoom;
		y /= this.zoom;
        if (screen != null) {
            screen.onPointerReleased(x, y);
        }
    }

}

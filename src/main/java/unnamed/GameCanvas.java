/*
 * Canvas that passes key, pointer and paint events to the current CanvasView and ignores them
 * while none is set. Each input first calls SysMonitor.consumeThreshold. Pointer coordinates and
 * logical sizes are divided by an integer scale, fixed at 1 by the constructor, so screens work in
 * logical units.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {

   private int scale;
   private int spare;
   public static GameCanvas instance;
   public CanvasView screen;

   public GameCanvas() {
      // Both fields and ScaledGraphics.scale start at 1, so the divisions below leave coordinates
      // unchanged until scale changes.
      this.spare = this.scale = 1;
      ScaledGraphics.scale = 1;
   }

   /**
    * Reports pointer support regardless of the device.
    */
   public boolean hasPointerEvents() {
      return true;
   }

   @Override
   public void keyReleased(int keyCode) {
      // A key release is delivered to the screen's onKeyRepeat handler.
      SysMonitor.consumeThreshold();
      if (this.screen != null) {
         this.screen.onKeyRepeat(keyCode);
      }

   }

   @Override
   public void keyPressed(int keyCode) {
      SysMonitor.consumeThreshold();
      if (this.screen != null) {
         this.screen.onKey(keyCode);
      }

   }

   public void pointerPressed(int pointerX, int pointerY) {
      SysMonitor.consumeThreshold();
      // Integer division maps physical pixels to logical ones. With scale 2, a press at (101, 40)
      // becomes (50, 20).
      int x = pointerX / this.scale;
      int y = pointerY / this.scale;
      if (this.screen != null) {
         this.screen.onPress(x, y);
      }

   }

   @Override
   public void paint(Graphics graphics) {
      if (this.screen != null) {
         this.screen.paint(graphics);
      }

   }

   public final int logicalWidth() {
      return super.getWidth() / this.scale;
   }

   public void pointerDragged(int pointerX, int pointerY) {
      SysMonitor.consumeThreshold();
      int x = pointerX / this.scale;
      int y = pointerY / this.scale;
      if (this.screen != null) {
         this.screen.onDrag(x, y);
      }

   }

   /**
    * Replaces the receiver of all later events and paints. Passing null silences the canvas.
    */
   public final void setScreen(CanvasView canvasView) {
      this.screen = canvasView;
   }

   public final int logicalHeight() {
      return super.getHeight() / this.scale;
   }

   public void pointerReleased(int pointerX, int pointerY) {
      SysMonitor.consumeThreshold();
      int x = pointerX / this.scale;
      int y = pointerY / this.scale;
      if (this.screen != null) {
         this.screen.onRelease(x, y);
      }

   }
}

/*
 * Forwards canvas input and painting to whichever screen setScreen last installed, dividing
 * pointer coordinates by the scale so screens see logical positions. Every key and pointer event
 * first calls SystemInfo2.consumeTimeout. While SystemInfo2.timedOut is set, paint draws the sleep
 * overlay instead of the screen. Events that arrive with no active screen are dropped.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
   private int minScale = 1;
   private int scale = 1;
   public ScreenBase2 activeScreen;
   public static GameCanvas instance;

   public boolean hasPointerEvents() {
      return true;
   }

   public void pointerDragged(int x, int y) {
      SystemInfo2.consumeTimeout();
      // Integer division maps physical pixels to logical ones; with scale 2, a press at (101, 40)
      // reaches the screen as (50, 20).
      int lx = x / this.scale;
      int ly = y / this.scale;
      if (this.activeScreen != null) {
         this.activeScreen.onPointerDragged(lx, ly);
      }

   }

   public void pointerReleased(int x, int y) {
      SystemInfo2.consumeTimeout();
      int lx = x / this.scale;
      int ly = y / this.scale;
      if (this.activeScreen != null) {
         this.activeScreen.onPointerReleased(lx, ly);
      }

   }

   public void pointerPressed(int x, int y) {
      SystemInfo2.consumeTimeout();
      int lx = x / this.scale;
      int ly = y / this.scale;
      if (this.activeScreen != null) {
         this.activeScreen.onPointerPressed(lx, ly);
      }

   }

   public GameCanvas() {
      // Keeps the shared ScaledGraphics scale at 1, matching this canvas's own scale field.
      ScaledGraphics.scale = 1;
   }

   public final int getLogicalWidth() {
      // Logical size uses the same divisor as pointer input, so screens lay out in the same
      // coordinates they receive.
      return super.getWidth() / this.scale;
   }

   public final int getLogicalHeight() {
      return super.getHeight() / this.scale;
   }

   public final void setScreen(ScreenBase2 screen) {
      this.activeScreen = screen;
   }

   @Override
   public void paint(Graphics g) {
      if (SystemInfo2.timedOut) {
         this.paintSleepOverlay(g);
         return;
      }
      if (this.activeScreen != null) {
         this.activeScreen.paintScreen(g);
      }

   }

   // After the idle timeout (SystemInfo2) the screen sleeps: only the bot's overlay lines are drawn
   // until a key or pointer event wakes it.
   private void paintSleepOverlay(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, super.getWidth(), super.getHeight());
      g.setColor(0xFFFFFF);
      // Each row is an array of fragments joined into one string; rows stack downward by the
      // current font height, starting at y = 2.
      String[][] lines = SleepOverlayBridge.buildLines();
      int y = 2;
      for (int i = 0; i < lines.length; i++) {
         StringBuffer text = new StringBuffer();
         for (int j = 0; j < lines[i].length; j++) {
            text.append(lines[i][j]);
         }
         g.drawString(text.toString(), 2, y, Graphics.TOP | Graphics.LEFT);
         y += g.getFont().getHeight();
      }
   }

   @Override
   public void keyPressed(int keyCode) {
      SystemInfo2.consumeTimeout();
      if (this.activeScreen != null) {
         this.activeScreen.onKeyPressed(keyCode);
      }

   }

   @Override
   public void keyReleased(int keyCode) {
      SystemInfo2.consumeTimeout();
      if (this.activeScreen != null) {
         this.activeScreen.onKeyReleased(keyCode);
      }

   }
}

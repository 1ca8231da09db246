package app.game;

import javax.microedition.lcdui.Graphics;

import lib.Canvas;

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
      ScaledGraphics.scale = 1;
   }

   public final int getLogicalWidth() {
      return super.getWidth() / this.scale;
   }

   public final int getLogicalHeight() {
      return super.getHeight() / this.scale;
   }

   public final void setScreen(ScreenBase2 screen) {
      this.activeScreen = screen;
   }

   @Override
   public void PAINT(Graphics g) {
      if (this.activeScreen != null) {
         this.activeScreen.paintScreen(g);
      }

   }

   @Override
   public void leyPressed(int keyCode) {
      SystemInfo2.consumeTimeout();
      if (this.activeScreen != null) {
         this.activeScreen.onKeyPressed(keyCode);
      }

   }

   @Override
   public void leyReleased(int keyCode) {
      SystemInfo2.consumeTimeout();
      if (this.activeScreen != null) {
         this.activeScreen.onKeyReleased(keyCode);
      }

   }
}

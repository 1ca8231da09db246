/*
 * Runnable that clears one GameState slot and ignores any exception so the rest always runs. It
 * then requests garbage collection, shows the game-over scene while connected, clears selections
 * and unpauses the screen.
 */
package app.game;

public class CleanupTask implements Runnable {
   private final int slotIndex;

   CleanupTask(int slotIndex) {
      this.slotIndex = slotIndex;
   }

   @Override
   public final void run() {
      try {
         GameState.cleanupSlot(this.slotIndex);
      } catch (Exception e) {
      }

      System.gc();
      if (ServerLink.getInstance().connected) {
         World.gameOverScene().showScene();
      }

      GameScreen.clearSelections();
      GameScreen.paused = false;
   }
}

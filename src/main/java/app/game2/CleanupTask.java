/*
 * Switches to a location slot and ignores any failure, then runs garbage collection, re-enters the
 * current screen if connected, clears input forms and unpauses.
 */
package app.game2;

public class CleanupTask implements Runnable {
   private final int slotIndex;

   @Override
   public final void run() {
      try {
         Location.switchTo(this.slotIndex);
      } catch (Exception e) {
      }

      System.gc();
      if (ServerConnection.getInstance().connected) {
         GameState.getScreen().enter();
      }

      MainCanvas.clearInputForms();
      MainCanvas.paused = false;
   }

   CleanupTask(int slot) {
      this.slotIndex = slot;
   }
}

/*
 * Loads the map for the stored slot and ignores any exception it throws. It then requests garbage
 * collection and reloads the world only while the server connection is logged in. Finally it
 * clears pending input and lifts GameView.suspended, so the view stays suspended until all of
 * these steps have run.
 */
package unnamed;

public class CleanupTask implements Runnable {
  private final int slotIndex;


  CleanupTask(int slotIndex) {
    this.slotIndex = slotIndex;
  }

  @Override
  public final void run() {
    try {
      AnimClock.loadMap(slotIndex);
    } catch (Exception ignored) {
    }

    System.gc();
    if (ServerConnection.getInstance().loggedIn) {
      GameState.getWorld().reload();
    }

    GameView.clearPendingInputs();
    GameView.suspended = false;
  }
}

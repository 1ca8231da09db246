package app.game;

// The stage routine started by the stage word: it fights where the player stands.
public final class StageTask extends StageState {

   public final void restart() {
      // Restarts on the map and zone the player is in now.
      this.setStage(-1, GameState.mapId, GameState.zoneId);
   }
}

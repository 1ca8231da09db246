/*
 * Runnable that picks a bot slot, preferring 37 over 35, and reports it to the server together
 * with the target id, then sleeps 100 ms.
 */
package app.game2;

final class TargetTracker implements Runnable {
   private final int targetId;

   @Override
   public final void run() {
      int slot;
      if ((slot = AutoPlayer.findBotSlot(37)) == -1) {
         slot = AutoPlayer.findBotSlot(35);
      }

      Player targetPlayer = GameState.getPlayer(13);
      // With player 13 absent or in state 15, it only continues in the listed locations, and only
      // when one of the two slots is found.
      if (targetPlayer == null || targetPlayer.state == 15) {
         if (Location.locationId != 99
            && Location.locationId != 103
            && Location.locationId != 134
            && Location.locationId != 135
            && Location.locationId != 136
            && Location.locationId != 137) {
            return;
         }

         if ((slot = AutoPlayer.findBotSlot(37)) < 0 && (slot = AutoPlayer.findBotSlot(35)) < 0) {
            return;
         }
      } else if (slot == -1
         && (
            Math.abs(targetPlayer.tileX - Player.getInstance().tileX) > 22
               || Math.abs(targetPlayer.tileY - Player.getInstance().tileY) > 22
         )) {
         Player.moveTo(targetPlayer.tileX, targetPlayer.tileY);
      }

      NetworkClient.getInstance().sendTargetSlot(this.targetId, slot);

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
      }
   }

   TargetTracker(int targetId) {
      this.targetId = targetId;
   }
}

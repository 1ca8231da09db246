/*
 * Runnable that finds an AutoPlayer slot for 37, or for 35 failing that, and sends it with its own
 * slot through sendPairBytes, then sleeps 100 ms. If player 13 exists with stateId other than 15
 * and no slot was found, the local player first walks to it when more than 22 units away on either
 * axis, and -1 is still sent. Otherwise it sends only on the listed stage codes, and only once a
 * slot is found.
 */
package app.game;

final class TargetTracker implements Runnable {
   private final int slot;

   TargetTracker(int slot) {
      this.slot = slot;
   }

   @Override
   public final void run() {
      int foundSlot;
      if ((foundSlot = AutoPlayer.findSlotOf(37)) == -1) {
         foundSlot = AutoPlayer.findSlotOf(35);
      }

      Player leader;
      if ((leader = World.findPlayer(13)) != null && leader.stateId != 15) {
         if (foundSlot == -1 && (Math.abs(leader.posX - Player.getInstance().posX) > 22 || Math.abs(leader.posY - Player.getInstance().posY) > 22)) {
            Player.moveTo(leader.posX, leader.posY);
         }
      } else {
         if (GameState.stageCode != 99 && GameState.stageCode != 103 && GameState.stageCode != 134 && GameState.stageCode != 135 && GameState.stageCode != 136 && GameState.stageCode != 137) {
            return;
         }

         if ((foundSlot = AutoPlayer.findSlotOf(37)) < 0 && (foundSlot = AutoPlayer.findSlotOf(35)) < 0) {
            return;
         }
      }

      ServerRequests.getInstance().sendPairBytes(this.slot, foundSlot);

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
      }

   }
}

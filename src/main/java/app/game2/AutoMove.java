/*
 * Keeps the player at a recorded map, stage and position, acting there each tick. recordPosition
 * stores the current location as the target. update sends the player back only when
 * Player.shouldStop is set and the player is elsewhere; otherwise it uses a skill from the look
 * coordinates and then an item. findTarget returns the ground item at the given player's position,
 * first calling moveToSpot in debug mode when the current map has item ids.
 */
package app.game2;

public class AutoMove extends Task {
   private static String titleText;

   @Override
   public final String toString() {
      return titleText;
   }

   // Decodes an obfuscated string; yields an empty string when the checksum does not match.
   private static String decodeText(byte[] enc) {
      int len = enc.length - 2;
      byte[] out = new byte[len];
      byte[] key = new byte[0];
      for (int i = 0; i < len; i++) {
         out[i] = (byte) (
            (((enc[i] & 255) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF
         );
      }
      int cksum = 0;
      for (int i = 0; i < len; i++) cksum = (cksum * 31 + (out[i] & 255)) & 0xFFFF;
      if (cksum != (((enc[len] & 255) << 8) | (enc[len + 1] & 255))) return "";
      try { return new String(out, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
   }

   public final void recordPosition() {
      super.reset();
      this.targetMap = GameState2.currentMap;
      this.targetStage = GameState2.currentStage;
      this.targetX = Player.getInstance().posX;
      this.targetY = Player.getInstance().posY;
   }

   @Override
   public final void update() {
      if (isPlayerDead(Player.getInstance())) {
         // A dead player finishes only when shouldStop is set.
         if (Player.shouldStop) {
            finish(true);
         }
      } else if (Player.shouldStop && (this.targetMap != GameState2.currentMap || this.targetStage != GameState2.currentStage)) {
         navigateTo(this.targetMap, this.targetStage, this.targetX, this.targetY);
      } else {
         this.useSkill(-1,
            this.computeAction(Player.lookX, Player.lookY, Player.lookZ));
         this.useItem(-1);
      }
   }

   @Override
   protected final GroundItem findTarget(Player target, int radius, int mode, Player target2, boolean forceMove) {
      // Both branches return the item at target's position; only the debug branch moves first.
      if (AutoPlayer.debugMode && AutoPlayer.itemIds[GameState2.currentMap].size() > 0) {
         moveToSpot(mode, forceMove);
         return findGroundItemAt(target.posX, target.posY);
      } else {
         return findGroundItemAt(target.posX, target.posY);
      }
   }

   private static void initStrings() {
      byte[] encodedTitle = new byte[0];
      titleText = decodeText(encodedTitle);
   }

   static {
      initStrings();
   }
}

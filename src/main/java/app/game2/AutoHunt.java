/*
 * Runs a hunt loop between two stages of map HitStats.borderSize: home at boardHeight and a
 * grouping stage at boardWidth. Each tick first checks experience as a percentage of the level
 * cap. When it is out of range, a code is sent, stopMessage is posted, and control passes to
 * pendingTarget or the state is left. Otherwise a phase above 10, or a return already under way,
 * sends the player home; if neither holds, the player goes to the grouping stage.
 * HitStats.maxSpeed and screenLimit act as a shared spot, recorded on first arrival and reached by
 * teleport afterwards.
 */
package app.game2;

public class AutoHunt extends Task {
   private static String titleText;
   private static String stopMessage;
   /**
    * Static and shared by all instances; starts at 0, so the first group send is not throttled.
    */
   private static long lastGroupTime;
   /**
    * Keeps the home branch active on later ticks until phase drops to 6 or below.
    */
   private boolean returning = false;
   /**
    * Installed as the current screen when hunting stops, then cleared so it is used once.
    */
   public static Task pendingTarget;

   public void resetToHome() {
      super.reset();
      // Targets the home stage (boardHeight) on map borderSize.
      this.targetStage = HitStats.boardHeight;
      this.targetMap = HitStats.borderSize;
   }

   private static void initStrings() {
      byte[] encodedStop = new byte[0];
      stopMessage = decodeText(encodedStop);

      byte[] encodedTitle = new byte[0];
      titleText = decodeText(encodedTitle);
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

   @Override
   protected void update() {
      // Falls back to bonusExperience when experience is zero or below.
      long baseExperience = Player.getInstance().experience > 0L
         ? Player.getInstance().experience
         : Player.getInstance().bonusExperience;
      // Example: 300 experience against a cap of 2000 gives 15, which still passes; 320 gives 16,
      // which is above the limit.
      long percent = baseExperience * 100L / World.levelCaps[Player.getInstance().level];
      // Stop hunting once the experience ratio leaves the allowed range
      if (Player.getInstance().experience <= 0L || Math.abs(percent) > 15L) {
         // With positive experience, a ratio above 15 either way stops the hunt; with experience
         // at zero or below, the tick normally continues to the hunt logic.
         if (Player.getInstance().experience > 0L || !(Math.abs(percent) >= 0L)) {
            MessageSender.getInstance().sendByteCodeD(0);
            AutoPlayer.sendChat(stopMessage);
            if (pendingTarget != null) {
               AutoPlayer.currentScreen = pendingTarget;
               pendingTarget = null;
            } else {
               AutoPlayer.leaveCurrentState();
            }
            return;
         }
      }

      if (Player.getInstance().phase > 10 || this.returning) {
         // Hysteresis: phase above 10 starts a return, and returning stays true while phase is
         // above 6. Example: phase 8 continues a return already begun but does not start one.
         this.returning = Player.getInstance().phase > 6;
         if (isPlayerDead(Player.getInstance())
            || GameState2.currentMap == HitStats.borderSize && GameState2.currentStage == HitStats.boardHeight) {
            if (isPlayerDead(Player.getInstance())) {
               finish(true);
            } else if (Player.getInstance().posX == HitStats.maxSpeed
               && Player.getInstance().posY == HitStats.screenLimit) {
               // Already on the recorded spot at home, so only the bot list is refreshed.
               AutoPlayer.refreshBotList();
            } else {
               MessageSender.getInstance().sendByteCodeD(3);
               // -1 in both means no spot is recorded yet; the current position is stored instead,
               // and later ticks compare against it.
               if (HitStats.maxSpeed != -1 && HitStats.screenLimit != -1) {
                  Player.teleport(HitStats.maxSpeed, HitStats.screenLimit);
               } else {
                  HitStats.maxSpeed = Player.getInstance().posX;
                  HitStats.screenLimit = Player.getInstance().posY;
               }

               GameManager.sleepQuietly(500L);
            }
         } else {
            navigateTo(HitStats.borderSize, HitStats.boardHeight, -1, -1);
         }
      } else if (isPlayerDead(Player.getInstance())) {
         finish(true);
      } else if (GameState2.currentMap == HitStats.borderSize && GameState2.currentStage == HitStats.boardWidth) {
         if (Player.getInstance().posX == HitStats.maxSpeed && Player.getInstance().posY == HitStats.screenLimit) {
            long now = System.currentTimeMillis();
            // Throttles group sends to one burst per 300 ms.
            if (now - lastGroupTime >= 300L) {
               SyncVector nearby = new SyncVector();

               for (int i = 0; i < World.players.size(); i++) {
                  Player other;
                  if ((other = (Player)World.players.elementAt(i)).health > 0 && Math.abs(Player.getInstance().posX - other.posX) <= 50 && Math.abs(Player.getInstance().posY - other.posY) <= 50) {
                     // Players are added while the list size is at most maxSize, so it can reach
                     // maxSize+1. Each addition sends the whole list so far. Example: three nearby
                     // players give sends of size 1, 2 and 3 in one pass.
                     if (nearby.size() <= SettingsForm2.maxSize) {
                        nearby.addElement(other);
                        if (other.health > 0 && Math.abs(Player.getInstance().posX - other.posX) <= 50 && Math.abs(Player.getInstance().posY - other.posY) <= 50) {
                           MessageSender.getInstance().sendTwoListsMode(new SyncVector(), nearby, 2);
                           lastGroupTime = System.currentTimeMillis();
                        }
                     }
                  }
               }
            }

            GameManager.sleepQuietly(100L);
         } else {
            MessageSender.getInstance().sendByteCodeD(3);
            if (HitStats.maxSpeed != -1 && HitStats.screenLimit != -1) {
               Player.teleport(HitStats.maxSpeed, HitStats.screenLimit);
            } else {
               HitStats.maxSpeed = Player.getInstance().posX;
               HitStats.screenLimit = Player.getInstance().posY;
            }

            GameManager.sleepQuietly(500L);
         }
      } else {
         navigateTo(HitStats.borderSize, HitStats.boardWidth, -1, -1);
      }
   }

   @Override
   public String toString() {
      return titleText;
   }

   static {
      initStrings();
      lastGroupTime = 0L;
   }
}

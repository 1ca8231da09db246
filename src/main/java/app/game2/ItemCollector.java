/*
 * Stays at the map and stage recorded by start and works with one piece type, given by slot, in a
 * mode chosen at start. Each tick it returns to that location if the player has moved. With 5 or
 * fewer empty slots it only sends held inactive units whose type is in AutoPlayer.blockedIds.
 * Otherwise mode 0 sends the piece when no ground item with targetId is present, or uses a skill
 * on targetId when one is; mode 1 sends the piece every 25 ms. When the piece is missing, a
 * message is posted and the current screen is cleared.
 */
package app.game2;

public class ItemCollector extends Task {
   /**
    * Static and shared by findTargetItem and the skill call in update.
    */
   public static int targetId;
   private static String titleText;
   private int slot;
   private static String missingItemMessage;
   /**
    * 0 and 1 select behaviour in update; any other value only travels and checks space.
    */
   private int mode;

   /**
    * True at the first non-null unit that matches a positive blocked id and is inactive; ids of
    * zero or below never match.
    */
   boolean hasWantedItem() {
      Player player = Player.getInstance();

      for (int i = 0; i < player.units.length; i++) {
         Unit unit = player.units[i];

         for (int j = 0; j < AutoPlayer.blockedIds.length; j++) {
            if (unit != null
               && AutoPlayer.blockedIds[j] > 0
               && unit.type.id == AutoPlayer.blockedIds[j]
               && !unit.active) {
               return true;
            }
         }
      }

      return false;
   }

   public void start(int value, int state) {
      super.reset();
      this.targetMap = GameState2.currentMap;
      this.targetStage = GameState2.currentStage;
      this.slot = value;
      this.mode = state;
   }

   private static void initStrings() {
      byte[] encodedMissing = new byte[0];
      missingItemMessage = decodeText(encodedMissing);

      byte[] encodedTitle = new byte[0];
      titleText = decodeText(encodedTitle);
   }

   void pickUpWantedItems() {
      Player player = Player.getInstance();

      for (int i = 0; i < player.units.length; i++) {
         Unit unit = player.units[i];

         for (int j = 0; j < AutoPlayer.blockedIds.length; j++) {
            if (unit != null
               && AutoPlayer.blockedIds[j] > 0
               && unit.type.id == AutoPlayer.blockedIds[j]
               && !unit.active) {
               // Each send is keyed by the unit's cost and followed by a 50 ms gap; a unit
               // matching two list entries is sent twice.
               MessageSender.getInstance().sendByteCodeB(unit.cost);
               GameManager.sleepQuietly(50L);
            }
         }
      }
   }

   @Override
   protected void update() {
      if (isPlayerDead(Player.getInstance())) {
         if (Player.shouldStop) {
            finish(false);
         }

      } else if (Player.getInstance().autoRunning && Player.routeActive) {
         this.abort();
      } else {
         if (this.targetMap != GameState2.currentMap || this.targetStage != GameState2.currentStage) {
            navigateTo(this.targetMap, this.targetStage, -1, -1);
            return;
         }

         // When space is low, both collecting modes are skipped for this tick.
         if (AutoPlayer.countEmptySlots() <= 5) {
            if (hasWantedItem()) {
               this.pickUpWantedItems();
               GameManager.sleepQuietly(200L);
            }

            return;
         }

         if (this.mode == 0) {
            if (AutoPlayer.hasSpriteWithId(this.slot)) {
               // With no matching item on the ground, the piece is sent and the task waits 300 ms;
               // otherwise it targets targetId.
               if (findTargetItem() == null) {
                  MessageSender.getInstance().sendByteCodeG(AutoPlayer.findPieceByType(this.slot).cost);
                  GameManager.sleepQuietly(300L);
               } else {
                  this.useSkill(targetId,
                     this.computeAction(Player.lookX, Player.lookY, Player.lookZ));
               }
            } else {
               AutoPlayer.sendChat(missingItemMessage);
               AutoPlayer.currentScreen = null;
            }
         }

         if (this.mode == 1) {
            if (AutoPlayer.hasSpriteWithId(this.slot)) {
               MessageSender.getInstance().sendByteCodeG(AutoPlayer.findPieceByType(this.slot).cost);
               GameManager.sleepQuietly(25L);
            } else {
               AutoPlayer.sendChat(missingItemMessage);
               AutoPlayer.currentScreen = null;
            }
         }
      }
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

   private static GroundItem findTargetItem() {
      GroundItem found = null;

      for (int i = 0; i < World.groundItems.size(); i++) {
         GroundItem item;
         // Items in state 0 or 1 are skipped; the last match in list order wins.
         if ((item = (GroundItem)World.groundItems.elementAt(i)).state != 0
            && item.state != 1
            && item.itemId == targetId) {
            found = item;
         }
      }

      return found;
   }

   @Override
   public String toString() {
      return titleText;
   }

   static {
      initStrings();
      new SyncVector();
   }
}

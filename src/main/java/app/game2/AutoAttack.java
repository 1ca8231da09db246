/*
 * Runs one attack step per tick for the local player at a chosen map and stage. update first
 * handles a timed event when the cache option is on; that may open the battle screen or resend the
 * current action, and then it ends the tick. At the target location it pauses when the inventory
 * is nearly full, uses an item near targets, or queues loot; otherwise it uses the item at
 * itemIndex, aimed by computeAction. Anywhere else it navigates to the target. setTarget must run
 * first so the target fields are filled.
 */
package app.game2;

public class AutoAttack extends Task {
   /**
    * toString uses this index only when it is strictly between 0 and GroundItem.all.length; 0 or a
    * negative value falls back to the default title.
    */
   public int itemIndex;
   private static String namePrefix;
   private static String bonusSuffix;
   private static String defaultTitle;

   @Override
   protected void update() {
      // A dead player skips all logic, and the task finishes only when Player.shouldStop is set.
      if (!isPlayerDead(Player.getInstance())) {
         if (OptionsForm.useCache) {
            // Both calendar fields must match maxPages and pageLimit. Every branch of this block
            // returns, so no attack runs on that tick.
            if (timedEvent.getCalendarField(11) == OptionsForm.maxPages
               && timedEvent.getCalendarField(12) == OptionsForm.pageLimit) {
               // Screen code 157 decides whether the battle screen opens at all; any other code
               // just resends the current action.
               if (timedEvent.screenCodeForRank() == 157) {
                  if (AutoPlayer.isRestingMap()) {
                     AutoPlayer.sendCurrentAction(true);
                  } else {
                     // debugMode chooses restart() over startNew(). Both paths mark the event as
                     // pending and not running before the screen is pushed.
                     if (OptionsForm.debugMode) {
                        timedEvent.eventPending = true;
                        timedEvent.eventRunning = false;
                        AutoPlayer.battleScreen.restart();
                        AutoPlayer.pushScreen(AutoPlayer.battleScreen);
                     } else {
                        timedEvent.eventPending = true;
                        timedEvent.eventRunning = false;
                        AutoPlayer.battleScreen.startNew();
                        AutoPlayer.pushScreen(AutoPlayer.battleScreen);
                     }
                  }
               } else {
                  AutoPlayer.sendCurrentAction(true);
               }
               return;
            } else if (!OptionsForm.debugMode && timedEvent.getCalendarField(11) == OptionsForm.maxPages + 1
               && timedEvent.getCalendarField(12) == OptionsForm.pageLimit
               && timedEvent.screenCodeForRank() == 157) {
               timedEvent.eventPending = false;
               timedEvent.eventRunning = true;
               AutoPlayer.battleScreen.startNew();
               AutoPlayer.pushScreen(AutoPlayer.battleScreen);
               return;
            } else if (OptionsForm.autoLoad) {
               // A requested restart outranks the preload check and always ends the tick.
               if (timedEvent.restartRequested) {
                  if (AutoPlayer.isRestingMap()) {
                     AutoPlayer.sendCurrentAction(true);
                  } else if (timedEvent.screenCodeForRank() == 157 && OptionsForm.debugMode) {
                     AutoPlayer.battleScreen.restart();
                     AutoPlayer.pushScreen(AutoPlayer.battleScreen);
                  } else {
                     AutoPlayer.sendCurrentAction(true);
                  }
                  return;
               } else if (timedEvent.getCalendarField(11) == OptionsForm.preloadCount
                  && timedEvent.getCalendarField(12) == OptionsForm.retryCount) {
                  // At the preload moment, a held piece of type 280 is sent by its cost, followed
                  // by a 200 ms pause.
                  if (AutoPlayer.hasSpriteWithId(280) && !timedEvent.restartRequested) {
                     MessageSender.getInstance().sendByteCodeG(AutoPlayer.findPieceByType(280).cost);
                     GameManager.sleepQuietly(200L);
                  }
               }
            }
         }

         // A stage of -2 means "whatever stage is current on arrival". Example: targetMap 5 and
         // targetStage -2, arriving on map 5 stage 3, set targetStage to 3, so the next check
         // passes.
         if (this.targetMap == GameState2.currentMap && this.targetStage == -2) {
            this.targetStage = GameState2.currentStage;
         }

         if (this.targetMap == GameState2.currentMap && this.targetStage == GameState2.currentStage) {
            // Pauses the task when auto fight is on, auto collect is off, a full line exists, at
            // most 5 slots are empty, and the map is not a safe zone.
            if (Player.canAutoFight && !AutoPlayer.autoCollect && AutoPlayer.hasFullLine() && AutoPlayer.countEmptySlots() <= 5 && !GameState2.isSafeZone(GameState2.currentMap)) {
               Task.pauseTask();
               return;
            }

            if (hasNearbyTarget()) {
               this.useItem(-1);
            }

            if (AutoPlayer.autoLoot && findLoot() != null) {
               // findLoot runs again here, and that second result is the one stored; holdItem then
               // ends the tick so no skill is used while looting.
               Player.getInstance().pendingLoot = findLoot();
               this.holdItem(-1);
               return;
            }

            this.refresh();
            this.useSkill(this.itemIndex,
               this.computeAction(Player.lookX, Player.lookY, Player.lookZ));
         } else {
            navigateTo(this.targetMap, this.targetStage, this.targetX, this.targetY);
         }
      } else if (Player.shouldStop) {
         finish(true);
      }
   }

   @Override
   public String toString() {
      String suffix;
      if (AutoPlayer.hasBonus) {
         suffix = bonusSuffix;
      } else {
         suffix = "";
      }

      // Example: itemIndex 3 with at least 4 entries gives prefix + that item's displayName +
      // suffix; itemIndex 0 gives the default title plus suffix.
      if (this.itemIndex > 0 && this.itemIndex < GroundItem.all.length) {
         return namePrefix + GroundItem.all[this.itemIndex].displayName + suffix;
      } else {
         return defaultTitle.concat(String.valueOf(suffix));
      }
   }

   private static void initStrings() {
      byte[] encodedSuffix = new byte[0];
      bonusSuffix = decodeText(encodedSuffix);

      byte[] encodedPrefix = new byte[0];
      namePrefix = decodeText(encodedPrefix);

      byte[] encodedTitle = new byte[0];
      defaultTitle = decodeText(encodedTitle);

   }

   public void setTarget(int target, int mapId, int stageId) {
      // Base state is reset before the new target is stored. Passing -2 as stageId leaves the
      // stage to be chosen by update.
      super.reset();
      this.targetMap = mapId;
      this.targetStage = stageId;
      this.itemIndex = target;
      this.stageName = GameState2.stageNameFor(mapId);
   }

   // Decodes an obfuscated string; yields an empty string when the checksum does not match.
   private static String decodeText(byte[] enc) {
      // The last two bytes of enc hold a big-endian 16-bit checksum; the bytes before them are the
      // payload.
      int len = enc.length - 2;
      byte[] out = new byte[len];
      byte[] key = new byte[0];
      for (int i = 0; i < len; i++) {
         // Each byte is XORed with (i*13) mod 256 and with the key byte at (i*7+3) mod 16. The key
         // byte at i mod 16 is then subtracted, wrapping into 0..255.
         out[i] = (byte) (
            (((enc[i] & 255) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF
         );
      }
      int cksum = 0;
      // Rolling hash: multiply by 31, add the byte, keep the low 16 bits.
      for (int i = 0; i < len; i++) cksum = (cksum * 31 + (out[i] & 255)) & 0xFFFF;
      if (cksum != (((enc[len] & 255) << 8) | (enc[len + 1] & 255))) return "";
      try { return new String(out, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
   }

   static {
      // Runs once at class load, so the strings are set before any toString call.
      initStrings();
   }
}

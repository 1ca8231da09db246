/*
 * Keeps the player at a stage derived from frame 1 and uses a skill there until the frame's column
 * reaches its rowIndex, then posts doneMessage and leaves the state. On the first tick with no
 * frame, it waits for the map to be ready, queues an action, waits 2 s and reads the frame. While
 * working, it uses skill 17 when mana is low and skill 16 when health is low, unless effect code
 * 21 still has 2 s or more left.
 */
package app.game2;

public final class AutoRestock extends Task {
   /**
    * Copied from frame.rowSpan and passed to useSkill as the item index.
    */
   private int frameSpan;
   private FrameInfo frame;
   private static String doneMessage;
   private static String titleText;

   @Override
   public final void update() {
      if (this.frame == null) {
         if (!GameState2.isMapReady(GameState2.currentMap)) {
            // Until the current map is ready, the task travels to map 1 with stage -2.
            navigateTo(1, -2, -1, -1);
         } else {
            World.queueAction(25, 2, 0);
            GameManager.waitFor(2000L);
            // If frame 1 is still missing, the state is left instead of retried.
            if ((this.frame = Player.findFrame(1)) == null) {
               AutoPlayer.leaveCurrentState();
               return;
            }
            this.frameSpan = this.frame.rowSpan;
            this.targetMap = this.frame.colSpan;
            // The current stage is kept only on the frame's map and when it is a multiple of 5.
            // Example: stage 10 is kept; stage 12 leaves targetStage unchanged. The return delays
            // travel to the next tick.
            if (GameState2.currentMap == this.frame.colSpan && GameState2.currentStage % 5 == 0) {
               this.targetStage = GameState2.currentStage;
            }
            return;
         }
      }

      // A negative targetMap, such as a negative colSpan, ends the task.
      if (this.targetMap >= 0) {
         if (isPlayerDead(Player.getInstance())) {
            if (Player.shouldStop) {
               finish(true);
            }
         } else if (GameState2.currentMap == this.targetMap && GameState2.currentStage == this.targetStage) {
            if (this.frame != null && this.frame.column >= this.frame.rowIndex) {
               AutoPlayer.sendChat(doneMessage);
               AutoPlayer.leaveCurrentState();
            } else {
               useSkill(this.frameSpan, 8);
               // Integer threshold. Example: maxMana 250 at manaPercent 30 gives 75, so skill 17
               // fires at 74 or below.
               if (Player.getInstance().mana < Player.getInstance().maxMana * Player.manaPercent / 100) {
                  Player.getInstance().useSkillId(17);
               }

               if (Player.getInstance().health < Player.getInstance().maxHealth * Player.healthPercent / 100) {
                  int nowSeconds = (int)(System.currentTimeMillis() / 1000L);

                  for (int i = 0; i < Player.getInstance().effects.size(); i++) {
                     ScheduledEffect effect;
                     // Remaining time is delay minus the seconds elapsed since effect.x. Example:
                     // delay 10, started 7 s ago, leaves 3, so healing is skipped this tick.
                     if ((effect = (ScheduledEffect)Player.getInstance().effects.elementAt(i)).template.code == 21
                        && effect.delay - (nowSeconds - effect.x) >= 2) {
                        return;
                     }
                  }

                  Player.getInstance().useSkillId(16);
               }
            }
         } else {
            navigateTo(this.targetMap, this.targetStage, this.targetX, this.targetY);
         }
      } else {
         AutoPlayer.leaveCurrentState();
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

   @Override
   public void onReset() {
      // Reloads frame 1 before the base reset runs.
      this.frame = Player.findFrame(1);
      super.onReset();
   }

   public final void resetTarget() {
      super.reset();
      this.frame = Player.findFrame(1);
      if (this.frame != null) {
         this.frameSpan = this.frame.rowSpan;
         this.targetMap = this.frame.colSpan;
         if (GameState2.currentMap == this.frame.colSpan && GameState2.currentStage % 5 == 0) {
            this.targetStage = GameState2.currentStage;
            return;
         }
      }

      // With no frame, or when the frame's stage rule does not match, targetStage falls back to 5;
      // targetMap keeps the frame's colSpan whenever a frame exists.
      this.targetStage = 5;
   }

   @Override
   public final String toString() {
      return titleText;
   }

   private static void initStrings() {
      byte[] encodedDone = new byte[0];
      doneMessage = decodeText(encodedDone);

      byte[] encodedTitle = new byte[0];
      titleText = decodeText(encodedTitle);
   }

   static {
      initStrings();
   }
}

/*
 * Drives a two-phase wait around a leader, as a Task whose update() runs a small state machine
 * keyed on Location.stateCode and the static flags waiting and phaseTwo. With both flags clear, it
 * moves to the location given by SettingsForm2.capacity and rate, sets a mode once, and sends any
 * pending target; stateCode 110 then starts the waiting phase. While waiting, it keeps the player
 * on player 0's position and periodically sends SettingsForm2.delayMs, moving to phaseTwo on
 * stateCode 111 or giving up after 30 seconds. The flags are static, so every instance shares
 * them, and reset() clears them.
 */
package app.game2;

public final class IdleState extends Task {
   /**
    * Static, so the phase is shared by all instances; waiting alone means phase one, waiting
    * together with phaseTwo means phase two.
    */
   private static boolean waiting = false;
   private static boolean phaseTwo = false;
   public boolean paused;
   public int pendingTarget;
   private static String description;
   /**
    * Set when phase one starts and read by the 30-second timeout.
    */
   private long phaseStartTime;
   /**
    * Makes the setMode and waitRelease step happen only until one release succeeds; reset() clears
    * it.
    */
   private boolean released;
   /**
    * Time of the last send or move in phase one, used to space sends at least 2000 ms apart.
    */
   private long lastActionTime = 0L;

   private static void initStrings() {
      description = decodeString(new byte[]{});
   }

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
   private static String decodeString(byte[] encoded) {
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int value;
      for(int i = 0; i < length; ++i) {
         value = encoded[i] & 255 ^ i * 13 & 255;
         value ^= key[i * 7 + 3 & 15] & 255;
         value -= key[i & 15] & 255;
         decoded[i] = (byte)(value & 255);
      }

      int checksum = 0;

      // Folds each decoded byte into a 16-bit checksum (times 31 plus the byte, masked to 0xFFFF),
      // which is compared with the last two encoded bytes read big-endian.
      for(int j = 0; j < length; ++j) {
         checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
      }

      int expected = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   protected final void update() {
      // Once active, the task ends as soon as stateCode leaves 111.
      if (this.isActive()) {
         if (Location.stateCode != 111) {
            this.finish(true);
            return;
         }

         // While SettingsForm2.flagOption is set, an active task does nothing more on this tick.
         if (SettingsForm2.flagOption) {
            boolean pausedNow = this.paused;
            return;
         }
      } else if (!waiting && !phaseTwo) {
         if (Location.stateCode == 110) {
            waiting = true;
            phaseTwo = false;
            this.phaseStartTime = System.currentTimeMillis();
            return;
         }

         // Until the location matches capacity and rate, each tick either waits 1 s and retries
         // (codes 111, 129, 149) or starts navigation, so the steps below run only at the target.
         if (Location.stateCode != SettingsForm2.capacity || Location.stateParam != SettingsForm2.rate) {
            if (Location.stateCode == 111 || Location.stateCode == 129 || Location.stateCode == 149) {
               GameManager.sleepQuietly(1000L);
               this.retry();
               return;
            }

            this.navigateTo(SettingsForm2.capacity, SettingsForm2.rate, -1, -1);
            return;
         }

         // If waitRelease returns false, the flag stays clear and the step is tried again on the
         // next tick, while execution still falls through to the pending-target check.
         if (!this.released) {
            GameState.setMode(5, 1, 0);
            if (ThreadSignal.waitRelease()) {
               this.released = true;
               GameManager.sleepQuietly(1000L);
            }
         }

         // Only positive targets are sent; setting -1 afterwards keeps the same target from being
         // sent twice.
         if (this.pendingTarget > 0) {
            MessageSender.getInstance().sendIntCodeN(this.pendingTarget);
            this.pendingTarget = -1;
            return;
         }
      } else if (waiting && !phaseTwo) {
         if (Location.stateCode == 111) {
            waiting = true;
            phaseTwo = true;
            return;
         }

         if (Location.stateCode == 110) {
            Player leader;
            if ((leader = GameState.findPlayer(0)) != null && Player.getInstance().posX == leader.posX && Player.getInstance().posY == leader.posY) {
               // lastActionTime is stamped after the 3 s sleep, so with the 2000 ms gap a new send
               // comes at least about 5 s after the previous one began.
               if (System.currentTimeMillis() - this.lastActionTime >= 2000L) {
                  MessageSender.getInstance().sendShortStringB((short)3, String.valueOf(SettingsForm2.delayMs));
                  MainCanvas.clearKeyHeld();
                  GameManager.sleepQuietly(3000L);
                  this.lastActionTime = System.currentTimeMillis();
               }

               return;
            }

            // When not on the leader's spot, it moves there, and stamping lastActionTime makes the
            // first send wait a further 2 s.
            if (leader != null) {
               Player.teleportTo(leader.posX, leader.posY);
            }

            GameManager.sleepQuietly(1000L);
            this.lastActionTime = System.currentTimeMillis();
            return;
         }

         // Reached only when stateCode is neither 111 nor 110; 30 s after phase one began, both
         // flags clear and the cycle restarts.
         if (System.currentTimeMillis() - this.phaseStartTime > 30000L) {
            waiting = false;
            phaseTwo = false;
            return;
         }
      } else if (waiting && phaseTwo && Location.stateCode != 111) {
         waiting = false;
         phaseTwo = false;
         GameManager.sleepQuietly(1000L);
      }

   }

   @Override
   public final void reset() {
      // Clearing the static flags here also resets the phase seen by any other instance.
      super.reset();
      waiting = false;
      phaseTwo = false;
      this.pendingTarget = -1;
      this.paused = false;
      this.released = false;
   }

   @Override
   public final String toString() {
      return description;
   }

   static {
      // Runs before the flags are set, so description is ready before any instance exists.
      initStrings();
      waiting = false;
      phaseTwo = false;
   }
}

/*
 * Runs a three-phase cycle as a Task whose update() keys on Location.stateCode and the static
 * flags armed and engaged. With both flags clear, it goes to the location set by
 * SettingsForm2.capacity and rate and waits on player 0's position, sending a type-2 message
 * naming SettingsForm2.nameText whenever that player is present. stateCode 110 arms it; while
 * armed it keeps to that spot and sends SettingsForm2.delayMs, and stateCode 111 engages it. Once
 * engaged for 59 seconds, it finds the player named nameText and repeatedly uses currentAbility on
 * them until stateCode leaves 111 or that player stays absent for 300 seconds. Because the flags
 * are static, every instance shares the phase.
 */
package app.game2;

public final class RetreatState extends Task {
   private static String label;
   private static boolean armed = false;
   /**
    * Set on arming and read by the 30-second timeout of the armed phase.
    */
   private long stateStartTime;
   private static boolean engaged = false;
   /**
    * Set on engaging and read by the 59-second delay and the 300-second partner timeout.
    */
   private long pauseStartTime;
   /**
    * Time of the last send or move while armed, spacing sends at least 3000 ms apart.
    */
   private long lastAttemptTime = 0L;
   /**
    * Time of the last type-2 name message, limiting it to one every 5000 ms.
    */
   private long lastTradeTime;
   /**
    * Time of the last moveNear call, limiting route requests to one every 1500 ms.
    */
   private long lastRouteTime;

   private static void initStrings() {
      label = decodeString(new byte[]{});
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
   public final void reset() {
      // Clearing the static flags here resets the phase for every instance.
      super.reset();
      armed = false;
      engaged = false;
   }

   @Override
   protected final void update() {
      if (this.isActive()) {
         if (Location.stateCode != 111) {
            this.finish(true);
            return;
         }
      } else if (!armed && !engaged) {
         if (Location.stateCode == 110) {
            armed = true;
            engaged = false;
            this.stateStartTime = System.currentTimeMillis();
            return;
         }

         // Until the location matches capacity and rate, the tick either waits 1 s and retries
         // (codes 111, 129, 149) or starts navigation, so the rest of this phase runs only at the
         // target.
         if (Location.stateCode != SettingsForm2.capacity || Location.stateParam != SettingsForm2.rate) {
            if (Location.stateCode == 111 || Location.stateCode == 129 || Location.stateCode == 149) {
               GameManager.sleepQuietly(1000L);
               this.retry();
               return;
            }

            this.navigateTo(SettingsForm2.capacity, SettingsForm2.rate, -1, -1);
            return;
         }

         Player leader;
         if ((leader = GameState.findPlayer(0)) != null && Player.getInstance().posX == leader.posX && Player.getInstance().posY == leader.posY) {
            // Only the first matching player triggers a send, and only when 5000 ms have passed
            // since the last one; either way the tick ends here.
            for(int i = 0; i < GameState.players.size(); ++i) {
               Player other = (Player)GameState.players.elementAt(i);
               if (SettingsForm2.nameText.equals(other.name) && System.currentTimeMillis() - this.lastTradeTime >= 5000L) {
                  MessageSender.getInstance().sendShortStringB((short)2, SettingsForm2.nameText);
                  MainCanvas.clearKeyHeld();
                  this.lastTradeTime = System.currentTimeMillis();
                  break;
               }
            }

            return;
         }

         // Not on player 0's spot: it moves there and waits 1 s, with no timestamp change.
         if (leader != null) {
            Player.teleportTo(leader.posX, leader.posY);
         }

         GameManager.sleepQuietly(1000L);
      } else {
         if (armed && !engaged) {
            if (Location.stateCode == 111) {
               armed = true;
               engaged = true;
               this.pauseStartTime = System.currentTimeMillis();
               return;
            }

            if (Location.stateCode == 110) {
               Player spot;
               if ((spot = GameState.findPlayer(0)) != null && Player.getInstance().posX == spot.posX && Player.getInstance().posY == spot.posY) {
                  // lastAttemptTime is stamped after the 3 s sleep, so with the 3000 ms gap sends
                  // are at least about 6 s apart.
                  if (System.currentTimeMillis() - this.lastAttemptTime >= 3000L) {
                     MessageSender.getInstance().sendShortStringB((short)3, String.valueOf(SettingsForm2.delayMs));
                     MainCanvas.clearKeyHeld();
                     GameManager.sleepQuietly(3000L);
                     this.lastAttemptTime = System.currentTimeMillis();
                  }

                  return;
               }

               if (spot != null) {
                  Player.teleportTo(spot.posX, spot.posY);
               }

               GameManager.sleepQuietly(1000L);
               this.lastAttemptTime = System.currentTimeMillis();
               return;
            }

            // Checked only when stateCode is neither 111 nor 110; 30 s after arming, both flags
            // clear and the cycle starts over.
            if (System.currentTimeMillis() - this.stateStartTime > 30000L) {
               armed = false;
               engaged = false;
               return;
            }
         } else if (armed && engaged) {
            // Leaving stateCode 111 ends the engaged phase and returns to the first phase after a
            // 2 s pause.
            if (Location.stateCode != 111) {
               armed = false;
               engaged = false;
               this.pauseStartTime = System.currentTimeMillis();
               GameManager.sleepQuietly(2000L);
               return;
            }

            // Nothing is done for 59 s after engaging; for example, engaging at t = 0 makes the
            // first ability use possible at t = 59000 ms.
            if (System.currentTimeMillis() - this.pauseStartTime < 59000L) {
               return;
            }

            Player partner = null;

            for(int i = 0; i < GameState.players.size(); ++i) {
               Player candidate;
               if ((candidate = (Player)GameState.players.elementAt(i)).name.equals(SettingsForm2.nameText)) {
                  partner = candidate;
                  break;
               }
            }

            if (partner == null) {
               // With no partner present, it resets only once 300000 ms have passed since
               // engaging, which is 241 s after the 59 s delay ends.
               if (System.currentTimeMillis() - this.pauseStartTime > 300000L) {
                  armed = false;
                  engaged = false;
                  this.pauseStartTime = System.currentTimeMillis();
                  GameManager.sleepQuietly(2000L);
               }

               return;
            }

            // Nothing is sent while currentAbility is null or the partner has no hit points left,
            // but the phase is kept.
            if (currentAbility != null && partner.hitPoints > 0) {
               Ability ability = currentAbility;
               Player self = Player.getInstance();
               // Kind 2 sends only the ability code and a state flag. Other kinds send the code
               // along with a target list holding just the partner.
               if (ability.type.kind == 2) {
                  MessageSender.getInstance().sendShortCodeC(ability.type.registryIndex);
                  MessageSender.getInstance().sendStateFlag();
               } else {
                  // Kinds 1 and 3 first close distance: with baseHeight 20, a horizontal gap over
                  // 50 triggers moveNear, and at most once every 1500 ms.
                  if ((ability.type.kind == 1 || ability.type.kind == 3) && (MathUtil.abs(self.posX - partner.posX) > ability.baseHeight + 30 || MathUtil.abs(self.posY - partner.posY) > ability.baseWidth + 30) && System.currentTimeMillis() - this.lastRouteTime > 1500L) {
                     this.moveNear(partner, 50L);
                     this.lastRouteTime = System.currentTimeMillis();
                  }

                  // Both shared lists are cleared before each send, so targets from an earlier use
                  // are not carried over.
                  targetsBuffer.removeAllElements();
                  affectedList.removeAllElements();
                  affectedList.addElement(partner);
                  MessageSender.getInstance().sendShortCodeC(ability.type.registryIndex);
                  MessageSender.getInstance().sendTwoListsMode(targetsBuffer, affectedList, 2);
               }

               // The cooldown is padded by 50 ms; with cooldownMs 1000, the item is used again
               // only after at least 1050 ms.
               if (System.currentTimeMillis() - ability.lastUsedTime >= ability.cooldownMs + 50L) {
                  ability.lastUsedTime = System.currentTimeMillis();
                  ability.flashing = true;
                  if (!AutoPlayer.inputBlocked) {
                     self.useItem(GameState.itemRegistry[ability.type.registryIndex], 0);
                  }
               }

               lastSeenTime = System.currentTimeMillis();
            }

            return;
         }

      }
   }

   @Override
   public final String toString() {
      return label;
   }

   static {
      // Runs before the flags are set, so label is ready before any instance exists.
      initStrings();
      armed = false;
      engaged = false;
   }
}

/*
 * Runs one step of a bot scene on each tick. run() records the player's current area id. tick()
 * ends the scene by sending a chat message and clearing AutoPlayer.currentScreen if the area
 * changes or GameState gives a negative map or slot index. Otherwise a dead bot goes to
 * processWaitState(false), a map mismatch goes to onCommand, and a matching map resets and
 * requests the slot, then blocks on TimedWaitGate.
 */
package unnamed;

public class AreaScene extends BotBase {
   private int savedAreaId;
   private static String mismatchMessage;
   private static String errorMessage;
   private static String sceneTitle;

   static {
      initStrings();
   }

   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] out = new byte[length];
      // decoding key
      byte[] key = new byte[]{};

      int n;
      for(n = 0; n < length; ++n) {
         // Each byte is XORed with 13 times its position and with one key byte, then has a second
         // key byte subtracted, modulo 256.
         out[n] = (byte)((data[n] & 255 ^ n * 13 & 255 ^ key[n * 7 + 3 & 15] & 255) - (key[n & 15] & 255) & 255);
      }

      n = 0;

      for(int i = 0; i < length; ++i) {
         n = n * 31 + (out[i] & 255) & '\uffff';
      }

      // The last two bytes hold a big-endian 16-bit check value, found by running hash*31 + byte
      // over the decoded bytes and masking to 16 bits. If they differ, the result is an empty
      // string.
      if(n != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(out, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public String toString() {
      return sceneTitle;
   }

   private static void initStrings() {
      mismatchMessage = decodeString(new byte[]{});
      errorMessage = decodeString(new byte[]{});
      sceneTitle = decodeString(new byte[]{});
   }

   @Override
   protected void tick() {
      if(Player.getInstance().areaId != this.savedAreaId) {
         AutoPlayer.sendChatMessage(mismatchMessage);
         AutoPlayer.currentScreen = null;
      } else {
         boolean dead = this.isSelfDead();
         if(dead) {
            this.processWaitState(false);
         } else {
            byte mapIndex = GameState.getMapIndex();
            byte slotIndex = GameState.getSlotIndex();
            if(mapIndex < 0 || slotIndex < 0) {
               AutoPlayer.sendChatMessage(errorMessage);
               AutoPlayer.currentScreen = null;
               return;
            }

            // Returning here means the slot is requested only once the map index matches.
            if(GameState2.mapIndex != mapIndex) {
               this.onCommand(mapIndex, -2, -1, -1);
               return;
            }

            GameState.setSlot(slotIndex, 0, 0);
            ServerRequests.getInstance().requestSlot(slotIndex, 0, -1);
            TimedWaitGate.awaitSignal();
         }
      }
   }

   public void run() {
      super.prepare();
      // This must run after prepare(), because tick() compares the live area id against the one
      // saved here.
      this.savedAreaId = Player.getInstance().areaId;
   }
}

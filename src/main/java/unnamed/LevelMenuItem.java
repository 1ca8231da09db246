/*
 * A menu action aimed at one level. When the current level already equals the target, execute
 * sends a chat message made of messagePrefix, the level and "!", and clears
 * AutoPlayer.currentScreen. Otherwise it passes the level on to onCommand. setLevel resets the
 * inherited state before storing the new level, and toString returns the decoded display name.
 */
package unnamed;

public class LevelMenuItem extends BotBase {

   private static String displayName;
   private static String messagePrefix;
   private int level;

   static {
      initStrings();
   }

   @Override
   protected void execute() {
      if(AnimClock.currentLevel == this.level) {
         AutoPlayer.sendChatMessage((new StringBuilder(messagePrefix)).append(this.level).append("!").toString());
         AutoPlayer.currentScreen = null;
      } else {
         this.onCommand(this.level, -2, -1, -1);
      }

   }

   /**
    * The reset comes first, so an item reused for another level starts from a fresh inherited
    * state.
    */
   public void setLevel(int level) {
      super.resetState();
      this.level = level;
   }

   // the last two bytes hold a checksum of the decoded text
   private static String decode(byte[] data) {
      int length;
      byte[] decoded = new byte[length = data.length - 2];
      byte[] key = new byte[]{};

      int i;
      for(i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(i = 0; i < length; ++i) {
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      int stored = ((data[length] & 255) << 8 | data[length + 1] & 255) & '\uffff';
      if(stored != (checksum & '\uffff')) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initStrings() {
      messagePrefix = decode(new byte[]{});
      displayName = decode(new byte[]{});
   }

   public String toString() {
      return displayName;
   }
}

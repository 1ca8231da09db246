package app.game2;

public class LevelScreen extends Task {
   private int stage;
   private static String stageMessage;
   private static String titleText;

   @Override
   protected void runStage() {
      if(GameState2.currentStage == this.stage) {
         AutoPlayer.sendChat(stageMessage + this.stage + "!");
         AutoPlayer.currentScreen = null;
      } else {
         this.start(this.stage, -2, -1, -1);
      }

   }

   public void setStage(int stage) {
      super.reset();
      this.stage = stage;
   }

   public String toString() {
      return titleText;
   }

   /**
    * Decodes an obfuscated byte array into a UTF-8 string.
    *
    * <p>The last two bytes of the input hold a checksum of the decoded bytes.
    *
    * @param data the encoded bytes followed by the two checksum bytes
    * @return the decoded string, or an empty string if the checksum does not match or decoding fails
    */
   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};
      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
               & 0xff);
      }
      int hash = 0;
      for(int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
      }
      if(hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         return "";
      }
      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   static {
       initStrings();
   }
  
   private static void initStrings() {
      stageMessage = decodeString(new byte[]{});
      titleText = decodeString(new byte[]{});
   }
}

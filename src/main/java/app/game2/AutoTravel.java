/*
 * Travels to a saved map and stage, then calls onArrived on every tick the player is there.
 * savePosition stores the current map and stage after a reset. update navigates while they differ,
 * and a dead player finishes only when shouldStop is set. toString joins a prefix, one of two mode
 * labels and a closing parenthesis.
 */
package app.game2;

public class AutoTravel extends Task {
   private static String labelPrefix;
   private static String alternateLabel;
   private static String defaultLabel;

   @Override
   protected void update() {
      if (!isPlayerDead(Player.getInstance())) {
         if (GameState2.currentMap != targetMap || GameState2.currentStage != targetStage) {
            navigateTo(targetMap, targetStage, targetX, targetY);
            return;
         }

         // Runs again on each later tick for as long as the player stays on the target.
         this.onArrived();
         return;
      }

      if (Player.shouldStop) {
         finish(true);
      }
   }

   @Override
   public String toString() {
      // cSelection 0 picks the default label; any other value picks the alternate one.
      String modeLabel = SettingsForm5.cSelection == 0 ? defaultLabel : alternateLabel;
      return labelPrefix + modeLabel + ")";
   }

   private static void initStrings() {
      byte[] encodedDefault = new byte[0];
      defaultLabel = decodeText(encodedDefault);

      byte[] encodedAlternate = new byte[0];
      alternateLabel = decodeText(encodedAlternate);

      byte[] encodedPrefix = new byte[0];
      labelPrefix = decodeText(encodedPrefix);
   }

   public void savePosition() {
      this.reset();
      this.targetMap = GameState2.currentMap;
      this.targetStage = GameState2.currentStage;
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

   static {
      initStrings();
   }
}

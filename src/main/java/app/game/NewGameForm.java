/*
 * Shows a form with an on/off choice and a two-way mode choice, both pre-selected from the current
 * AutoPlayer state. On OK, choosing off stops an active AutoPlayer and reports it. Choosing on
 * drops any StageState screen in progress, resets AutoPlayer's timestamps, stores the mode, and
 * reports the start with the current map and player position. Both commands end by returning the
 * display to the game canvas. All labels are static strings decoded once when the class loads.
 */
package app.game;

public class NewGameForm extends javax.microedition.lcdui.Form implements javax.microedition.lcdui.CommandListener {
   private static String logMapSeparator;
   private static String stoppedStatus;
   private javax.microedition.lcdui.Command okCommand;
   private javax.microedition.lcdui.ChoiceGroup activeGroup;
   private javax.microedition.lcdui.ChoiceGroup modeGroup;
   private static String stoppedLog;
   private static String modeName0;
   private static String startedLogPrefix;
   private static String onText;
   private static String interruptLog;
   private static String modeOption0;
   private static String okText;
   private static String titleText;
   private static String offText;
   private static String backText;
   private static String modeLabel;
   private static String startedStatusPrefix;
   private static String modeName1;
   private static String logPositionSeparator;
   private static String modeOption1;
   private static String interruptStatus;

   public NewGameForm() {
      super(titleText);
      // In this exclusive group, index 0 means on and index 1 means off; commandAction depends on
      // that order.
      this.append(this.activeGroup = new javax.microedition.lcdui.ChoiceGroup(onText, 1, new String[]{onText, offText}, null));
      this.append(this.modeGroup = new javax.microedition.lcdui.ChoiceGroup(modeLabel, 1, new String[]{modeOption0, modeOption1}, null));
      this.addCommand(this.okCommand = new javax.microedition.lcdui.Command(okText, 4, 0));
      this.addCommand(new javax.microedition.lcdui.Command(backText, 7, 0));
      this.setCommandListener(this);
      // Index 0 is selected when AutoPlayer is already running, so reopening the form shows the
      // current state.
      this.activeGroup.setSelectedIndex(AutoPlayer.active ? 0 : 1, true);
      // AutoPlayer.mode is used directly as the index, so it must be 0 or 1 for this two-option
      // group, or setSelectedIndex throws.
      this.modeGroup.setSelectedIndex(AutoPlayer.mode, true);
   }

   @Override
   public void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable displayable) {
      if (command == this.okCommand) {
         int activeIndex = this.activeGroup.getSelectedIndex();
         int modeIndex = this.modeGroup.getSelectedIndex();
         // Off only acts when AutoPlayer was running, so choosing off twice does not send a second
         // stop message.
         if (activeIndex == 1) {
            if (AutoPlayer.active) {
               AutoPlayer.active = false;
               AutoPlayer.sendMessage(stoppedStatus);
               AutoPlayer.logMessage(stoppedLog);
            }
         } else {
            // A StageState left in currentScreen is cleared before the restart, so the new run
            // begins without it.
            if (AutoPlayer.currentScreen instanceof StageState) {
               AutoPlayer.sendMessage(interruptStatus);
               AutoPlayer.currentScreen = null;
               AutoPlayer.logMessage(interruptLog);
            }

            AutoPlayer.active = true;
            AutoPlayer.mode = modeIndex;
            // The bag and page-sync timestamps are zeroed as if those steps had never run, while
            // the cycle timestamp starts at the current time.
            AutoPlayer.lastBagTime = 0L;
            AutoPlayer.lastPageSyncTime = 0L;
            AutoPlayer.lastCycleTime = System.currentTimeMillis();
            String modeName = modeIndex == 0 ? modeName0 : modeName1;
            AutoPlayer.sendMessage(startedStatusPrefix + modeName + ")");
            // The log entry ends with the player position in parentheses; for a player at 12,34 it
            // ends with "12,34)".
            AutoPlayer.logMessage(startedLogPrefix + modeName + logMapSeparator + GameState.currentMap + logPositionSeparator + Player.getInstance().x + "," + Player.getInstance().y + ")");
         }
      }

      // This runs for every command, so Back returns to the game canvas without changing any
      // AutoPlayer state.
      javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }

   // Decodes an obfuscated string; yields an empty string when the trailing checksum does not match.
   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] key = new byte[]{};
      // Input shorter than two bytes has no room for the two checksum bytes, so the method returns
      // before indexing.
      if (data.length < 2 || key.length == 0) return "";
      byte[] decoded = new byte[length];
      int checksum = 0;

      for (int index = 0; index < length; ++index) {
         // Each output byte is the input byte XORed with its position times 13 and with one key
         // byte, minus a second key byte, all modulo 256. Key positions wrap every 16 bytes.
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
         // The checksum is a base-31 running hash kept to 16 bits. It must equal the last two
         // input bytes read big-endian.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            // Text that cannot be decoded as UTF-8 also gives an empty string.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initStrings() {
      titleText = decodeString(new byte[]{});
      onText = decodeString(new byte[]{});
      offText = decodeString(new byte[]{});
      modeLabel = decodeString(new byte[]{});
      modeOption0 = decodeString(new byte[]{});
      modeOption1 = decodeString(new byte[]{});
      okText = decodeString(new byte[]{});
      backText = decodeString(new byte[]{});
      stoppedStatus = decodeString(new byte[]{});
      stoppedLog = decodeString(new byte[]{});
      interruptStatus = decodeString(new byte[]{});
      interruptLog = decodeString(new byte[]{});
      modeName0 = decodeString(new byte[]{});
      modeName1 = decodeString(new byte[]{});
      startedStatusPrefix = decodeString(new byte[]{});
      startedLogPrefix = decodeString(new byte[]{});
      logMapSeparator = decodeString(new byte[]{});
      logPositionSeparator = decodeString(new byte[]{});
   }

   static {
      // Runs when the class loads, so every label is set before the constructor reads it.
      initStrings();
   }
}

/*
 * Presents three single-choice groups and maps them onto AutoPlayer.ItemVector, lengthDB and
 * lastRow when the OK command is chosen. It then persists them through AutoPlayer.saveSettings2
 * and posts a chat message. Labels are filled by the static initializer before getInstance can
 * build the only instance. The instance is created once and never cleared, so AutoPlayer values
 * are read into the groups only on first construction, and later openings show the selections as
 * they were left. Any command returns to GameCanvas unless saving throws, in which case an error
 * alert is shown instead.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Settings form with three exclusive choice groups; saves the choices to AutoPlayer.
 */
public final class SettingsForm4 extends Form implements CommandListener, ItemStateListener {

   private static SettingsForm4 instance;
   private final ChoiceGroup soundGroup;
   private final ChoiceGroup levelGroup;
   private final ChoiceGroup modeGroup;
   private final Command saveCommand;

   private SettingsForm4() {
      super(title);

      // Type 1 is Choice.EXCLUSIVE, so exactly one option is selected; index 0 stands for
      // ItemVector true.
      soundGroup = new ChoiceGroup(soundGroupLabel, 1, new String[]{enabledOption, disabledOption}, null);
      append(soundGroup);

      // Level selection - single choice, index + 4 is the stored value
      levelGroup = new ChoiceGroup(levelGroupLabel, 1, new String[]{
              "+4", "+5", "+6", "+7", "+8", "+9", level6Label, level7Label, level8Label,
              level9Label, level10Label, level11Label, level12Label
      }, null);
      append(levelGroup);

      // Index 1 stands for lastRow 6 and index 0 for lastRow 5.
      modeGroup = new ChoiceGroup(modeGroupLabel, 1, new String[]{modeOption0, modeOption1}, null);
      append(modeGroup);

      // Hint
      append(new StringItem(null, hintText));

      // Command type 4 is Command.OK and type 7 is Command.EXIT. Only the OK command is kept in a
      // field, so commandAction recognizes save by identity and treats everything else as leaving.
      saveCommand = new Command(saveCommandLabel, 4, 0);
      addCommand(saveCommand);
      addCommand(new Command(cancelCommandLabel, 7, 1));
      setCommandListener(this);
      // The item listener does nothing, so no selection reaches AutoPlayer until save.
      setItemStateListener(this);

      // Load current values
      soundGroup.setSelectedIndex(AutoPlayer.ItemVector ? 0 : 1, true);
      int levelIndex = AutoPlayer.lengthDB - 4;
      // Clamping keeps the index within the 13 options: lengthDB 2 gives -2 and selects index 0
      // (value 4), while lengthDB 20 gives 16 and selects index 12 (value 16).
      levelIndex = Math.max(0, Math.min(levelIndex, 12));
      levelGroup.setSelectedIndex(levelIndex, true);
      // Any lastRow other than 6 selects index 0, so saving then writes 5; for example, lastRow 3
      // becomes 5.
      modeGroup.setSelectedIndex(AutoPlayer.lastRow == 6 ? 1 : 0, true);
   }

   @Override
   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.saveCommand) {
         try {
            boolean selected = this.soundGroup.isSelected(0);
            // Switching the first option on from off resets the player's login state
            if (selected && !AutoPlayer.ItemVector) {
               // The login reset and SessionManager.saveSettings run while ItemVector still holds
               // false.
               Player.keepAlive = false;
               Player.loginPending = true;
               SessionManager.saveSettings();
            }
            AutoPlayer.ItemVector = selected;

            // Save level
            AutoPlayer.lengthDB = 4 + this.levelGroup.getSelectedIndex();

            // Save mode: index 0 = 5, index 1 = 6
            AutoPlayer.lastRow = this.modeGroup.isSelected(1) ? 6 : 5;

            // Persists only after all three values are assigned. If anything in the block throws,
            // values already assigned stay in AutoPlayer.
            AutoPlayer.saveSettings2();
            AutoPlayer.sendChatMessage(savedMessage);
         } catch (Exception e) {
            // Setting an Alert as current shows it and then returns to the screen already shown,
            // so the form stays and the switch to the canvas is skipped.
            Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, errorMessage, null, AlertType.ERROR));
            return;
         }
      }

      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }

   public final void itemStateChanged(Item item) {}

   /**
    * Lazily builds the single instance on first call.
    */
   public static SettingsForm4 getInstance() {
      if (instance == null) {
         instance = new SettingsForm4();
      }
      return instance;
   }

   // ── Obfuscated string storage ──

   private static String decodeString(byte[] encodedBytes) {
      // Decodes by XOR with i * 13 and one key byte, then subtracts a second key byte, all modulo
      // 256. The trailing two bytes are a big-endian checksum and are not decoded.
      int dataLength = encodedBytes.length - 2;           // Length of encoded data (excluding checksum)
      byte[] decodedData = new byte[dataLength];
      byte[] key = {};

      for (int i = 0; i < dataLength; i++) {
         decodedData[i] = (byte) ((encodedBytes[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                 & 0xff);
      }

      // The last two bytes hold a big-endian checksum of the decoded data
      int computedChecksum = 0;
      for (int i = 0; i < dataLength; i++) {
         // A 16-bit rolling hash: bytes 65 and 66 give 65 * 31 + 66 = 2081, stored as 0x08 and
         // 0x21.
         computedChecksum = computedChecksum * 31 + (decodedData[i] & 0xff) & 0xffff;
      }
      if (computedChecksum != ((encodedBytes[dataLength] & 0xff) << 8 | encodedBytes[dataLength + 1] & 0xff)) {
         // A mismatch yields an empty string rather than the decoded bytes.
         return "";
      }

      try {
         return new String(decodedData, 0, dataLength, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   // Initialize strings in clinit
   static {
      // Placed after the methods but still run at class initialization, before any instance
      // exists. The String fields declared below have no initializers, so the values assigned here
      // are kept.
      initStrings();
   }

   private static void initStrings() {
      // Title
      title = decodeString(new byte[]{});

      soundGroupLabel = decodeString(new byte[]{});
      enabledOption = decodeString(new byte[]{});
      disabledOption = decodeString(new byte[]{});

      // Level section
      levelGroupLabel = decodeString(new byte[]{});
      level6Label = decodeString(new byte[]{});
      level7Label = decodeString(new byte[]{});
      level8Label = decodeString(new byte[]{});
      level9Label = decodeString(new byte[]{});
      level10Label = decodeString(new byte[]{});
      level11Label = decodeString(new byte[]{});
      level12Label = decodeString(new byte[]{});

      // Mode section
      modeGroupLabel = decodeString(new byte[]{-23, -73, -76, -100, 78, -4, -61, 115, -8, -57, -14, 43, -44, 39, 21, -48, -116, 109, -104, 75, -89, 0, -95, -19, 83, 55, -8});
      modeOption0 = decodeString(new byte[]{});
      modeOption1 = decodeString(new byte[]{});

      // Hint
      hintText = decodeString(new byte[]{});

      // Buttons
      saveCommandLabel = decodeString(new byte[]{});
      cancelCommandLabel = decodeString(new byte[]{});

      // Messages
      savedMessage = decodeString(new byte[]{});
      errorTitle = decodeString(new byte[]{});
      errorMessage = decodeString(new byte[]{});
   }

   // ── String fields ──
   private static String title;
   private static String soundGroupLabel;
   private static String enabledOption;
   private static String disabledOption;
   private static String levelGroupLabel;
   /**
    * These seven labels fill level indexes 6 to 12, which store lengthDB 10 to 16.
    */
   private static String level6Label;
   private static String level7Label;
   private static String level8Label;
   private static String level9Label;
   private static String level10Label;
   private static String level11Label;
   private static String level12Label;
   private static String modeGroupLabel;
   private static String modeOption0;
   private static String modeOption1;

   // Hint
   private static String hintText;

   // Buttons
   private static String saveCommandLabel;
   private static String cancelCommandLabel;

   // Messages
   private static String savedMessage;
   private static String errorTitle;
   private static String errorMessage;
}

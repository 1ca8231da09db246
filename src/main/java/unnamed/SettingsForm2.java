/*
 * Edits five on/off options, a numeric id, a comma-separated index list and a limit, all
 * pre-filled from `SettingsStore` and `StoredOptions`. OK checks the input in order (id, then
 * list, then `SettingsStore.storeRoute`). Each failure posts a message through
 * `AutoPlayer.sendChatMessage` and leaves the form on screen. Only after the route is accepted are
 * the `StoredOptions` flags and the limit written and saved, and the game canvas shown again.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class SettingsForm2 extends Form implements CommandListener {

   private static String title;
   private static String noteText;
   private static String optionsLabel;
   private static String optionLabel0;
   private static String optionLabel1;
   private static String optionLabel2;
   private static String optionLabel3;
   private static String optionLabel4;
   private static String numberLabel;
   private static String listLabel;
   private static String limitLabel;
   private static String okLabel;
   private static String backLabel;
   private static String invalidInputError;
   private static String listParseError;
   private static String savedMessage;
   private ChoiceGroup optionsGroup;
   private TextField numberField;
   private TextField listField;
   private TextField limitField;
   private Command saveCommand;
   private Command backCommand;


   public SettingsForm2() {
      super(title);
      // Type 2 allows several boxes to be checked independently; indices 0 to 4 match the reads in
      // `commandAction`.
      this.optionsGroup = new ChoiceGroup(optionsLabel, 2, new String[]{optionLabel0, optionLabel1, optionLabel2, optionLabel3, optionLabel4}, null);
      this.append(this.optionsGroup);
      this.optionsGroup.setSelectedIndex(0, SettingsStore.soundEnabled);
      this.optionsGroup.setSelectedIndex(1, StoredOptions.soundOn);
      this.optionsGroup.setSelectedIndex(2, StoredOptions.vibrateOn);
      this.optionsGroup.setSelectedIndex(3, StoredOptions.flagG);
      // `highScore` is both the on/off state of box 4 and the limit value; 0 means off.
      this.optionsGroup.setSelectedIndex(4, StoredOptions.highScore > 0);
      this.numberField = new TextField(numberLabel, String.valueOf(SettingsStore.routeId), 9, 2);
      this.append(this.numberField);
      // A null or empty route is shown as "-1".
      this.listField = new TextField(listLabel, joinIndices(SettingsStore.route), 40, 0);
      this.append(this.listField);
      this.append(noteText);
      // The limit is numeric with at most 3 digits and shows 30 while the option is off.
      this.limitField = new TextField(limitLabel, String.valueOf(StoredOptions.highScore > 0?StoredOptions.highScore:30), 3, 2);
      this.append(this.limitField);
      this.saveCommand = new Command(okLabel, 4, 0);
      this.addCommand(this.saveCommand);
      // In MIDP, type 7 is EXIT; OK and this command both return to `GameCanvas.instance`.
      this.backCommand = new Command(backLabel, 7, 0);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      if(command == this.saveCommand) {
         int numberID;
         try {
            numberID = Integer.parseInt(this.numberField.getString().trim());
         } catch (Exception e) {
            AutoPlayer.sendChatMessage(invalidInputError);
            return;
         }

         int[] routeArr;
         try {
            routeArr = SettingsStore.parseRoute(this.listField.getString());
         } catch (Exception e) {
            AutoPlayer.sendChatMessage(listParseError);
            return;
         }

         // The value of box 0 goes to `SettingsStore` together with the route. A false result
         // aborts before any `StoredOptions` field changes.
         if(!SettingsStore.storeRoute(numberID, routeArr, this.optionsGroup.isSelected(0))) {
            AutoPlayer.sendChatMessage(invalidInputError);
            return;
         } else {
            StoredOptions.soundOn = this.optionsGroup.isSelected(1);
            StoredOptions.vibrateOn = this.optionsGroup.isSelected(2);
            StoredOptions.flagG = this.optionsGroup.isSelected(3);
            if(!this.optionsGroup.isSelected(4)) {
               StoredOptions.highScore = 0;
            } else {
               try {
                  // Reuses `numberID` for the limit. Values from 1 to 100 are kept, and anything
                  // else becomes 30; for example, "0", "150" and "abc" each give 30.
                  numberID = Integer.parseInt(this.limitField.getString().trim());
                  StoredOptions.highScore = numberID > 0 && numberID <= 100?numberID:30;
               } catch (Exception e) {
                  StoredOptions.highScore = 30;
               }
            }

            StoredOptions.saveOptions();
            AutoPlayer.sendChatMessage(savedMessage);
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
         }
      } else if(command == this.backCommand) {
         Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
      }

   }

   private static void initStrings() {
      title = decodeString(new byte[]{});
      noteText = decodeString(new byte[]{});
      optionsLabel = decodeString(new byte[]{});
      optionLabel0 = decodeString(new byte[]{});
      optionLabel1 = decodeString(new byte[]{});
      optionLabel2 = decodeString(new byte[]{});
      optionLabel3 = decodeString(new byte[]{});
      optionLabel4 = decodeString(new byte[]{});
      numberLabel = decodeString(new byte[]{});
      listLabel = decodeString(new byte[]{});
      limitLabel = decodeString(new byte[]{});
      okLabel = decodeString(new byte[]{});
      backLabel = decodeString(new byte[]{});
      invalidInputError = decodeString(new byte[]{});
      listParseError = decodeString(new byte[]{});
      savedMessage = decodeString(new byte[]{});
   }

   /**
    * For example, [3, 7, 12] becomes "3,7,12".
    */
   private static String joinIndices(int[] indices) {
      if(indices != null && indices.length != 0) {
         StringBuffer sb = new StringBuffer();

         for(int i = 0; i < indices.length; ++i) {
            if(i > 0) {
               sb.append(",");
            }

            sb.append(indices[i]);
         }

         return sb.toString();
      } else {
         return "-1";
      }
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
   private static String decodeString(byte[] encoded) {
      // Uses the same scheme as `ProfileMenu.decodeString`: a per-byte XOR with (i*13)&255 and a
      // key byte, minus a second key byte, and then a 16-bit hash (h*31+b) checked against the
      // big-endian trailing two bytes.
      int dataLen = encoded.length - 2;
      byte[] data = new byte[dataLen];
      byte[] key = new byte[]{};

      for(int i = 0; i < dataLen; ++i) {
         data[i] = (byte)((encoded[i] & 255 ^ (i * 13) & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(int i = 0; i < dataLen; ++i) {
         hash = hash * 31 + (data[i] & 255) & '\uffff';
      }

      int expected = (encoded[dataLen] & 255) << 8 | encoded[dataLen + 1] & 255;
      if(hash != expected) {
         return "";
      } else {
         try {
            return new String(data, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      // Runs when the class is initialised, before the constructor first reads `title` and the
      // labels.
      initStrings();
   }
}

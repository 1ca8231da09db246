/*
 * Keeps several game settings and AutoPlayer.primaryOptionOn in static fields, edits them in a
 * form and persists them to RMS. The static block decodes the keys and labels, loads four flags
 * and sets numeric defaults. The form is prefilled from the statics, and Save parses the fields
 * back, stores them with saveSettings and may broadcast them to the group. applySettings sets the
 * same values from code and saves them the same way.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class SettingsForm4 extends Form implements CommandListener {
   private ChoiceGroup optionsGroup;
   /**
    * Shared settings; width and height fall back to 72 and 22 when a value of zero or less is
    * saved or applied.
    */
   public static int bullets;
   public static int width;
   public static int height;
   public static boolean soundOn;
   public static boolean vibrateOn;
   public static boolean showHints;
   public static boolean fullscreen;
   public static int lives;
   public static int maxEnemies;
   public static int speed;
   private TextField livesField;
   private TextField maxEnemiesField;
   private TextField speedField;
   private TextField bulletsField;
   private TextField widthField;
   private TextField heightField;
   private Command saveCommand;
   /**
    * RMS keys and UI texts, all set by initStrings in the static block before any use.
    */
   private static String flagKey;
   private static String soundKey;
   private static String vibrateKey;
   private static String hintsKey;
   private static String fullscreenKey;
   private static String settingsKey;
   private static String summaryKey;
   private static String title;
   private static String optionsLabel;
   private static String option1;
   private static String option2;
   private static String option3;
   private static String option4;
   private static String option5;
   private static String livesLabel;
   private static String maxEnemiesLabel;
   private static String speedLabel;
   private static String bulletsLabel;
   private static String widthLabel;
   private static String heightLabel;
   private static String saveLabel;
   private static String cancelLabel;
   private static String sentMessage;
   private static String savePrefix;
   private static String describePrefix;

   public SettingsForm4() {
      super(title);
      // Choice type 2 is MULTIPLE, so the five options are independent checks; indices 0 to 4 map
      // to primaryOptionOn, soundOn, vibrateOn, showHints and fullscreen.
      this.append(this.optionsGroup = new ChoiceGroup(optionsLabel, 2, new String[]{option1, option2, option3, option4, option5}, null));
      // Constraint 2 is NUMERIC, max 9 characters, prefilled from the current static value.
      this.append(this.livesField = new TextField(livesLabel, String.valueOf(lives), 9, 2));
      this.append(this.maxEnemiesField = new TextField(maxEnemiesLabel, String.valueOf(maxEnemies), 9, 2));
      this.append(this.speedField = new TextField(speedLabel, String.valueOf(speed), 9, 2));
      this.append(this.bulletsField = new TextField(bulletsLabel, String.valueOf(bullets), 9, 2));
      this.append(this.widthField = new TextField(widthLabel, String.valueOf(width), 9, 2));
      this.append(this.heightField = new TextField(heightLabel, String.valueOf(height), 9, 2));
      // Command type 4 is OK and 7 is EXIT; commandAction only tests saveCommand, so the other
      // just closes the form.
      this.addCommand(this.saveCommand = new Command(saveLabel, 4, 0));
      this.addCommand(new Command(cancelLabel, 7, 0));
      this.setCommandListener(this);
      this.optionsGroup.setSelectedIndex(0, AutoPlayer.primaryOptionOn);
      this.optionsGroup.setSelectedIndex(1, soundOn);
      this.optionsGroup.setSelectedIndex(2, vibrateOn);
      this.optionsGroup.setSelectedIndex(3, showHints);
      this.optionsGroup.setSelectedIndex(4, fullscreen);
   }

   public static void saveSettings() {
      if (width <= 0) {
         width = 72;
      }

      if (height <= 0) {
         height = 22;
      }

      // Each flag is written as 1 for on and -1 for off; the static block reads only 1 as on.
      RMS.writeInt(flagKey, AutoPlayer.primaryOptionOn ? 1 : -1);
      RMS.writeInt(soundKey, soundOn ? 1 : -1);
      RMS.writeInt(vibrateKey, vibrateOn ? 1 : -1);
      RMS.writeInt(hintsKey, showHints ? 1 : -1);
      RMS.writeInt(fullscreenKey, fullscreen ? 1 : -1);
      // The same eleven values are stored twice: with savePrefix under settingsKey and bare under
      // summaryKey.
      RMS.writeString(settingsKey, toSaveString());
      RMS.writeString(summaryKey, serializeSettings());
   }

   public static String serializeSettings() {
      // The order is lives, maxEnemies, speed, bullets, width, height, then the five flags as
      // true/false, joined by semicolons. E.g. 3, 5, 2, 15, 72, 22 with all flags off gives
      // 3;5;2;15;72;22;false;false;false;false;false.
      return lives + ";" + maxEnemies + ";" + speed + ";" + bullets + ";" + width + ";" + height + ";" + soundOn + ";" + vibrateOn + ";" + AutoPlayer.primaryOptionOn + ";" + showHints + ";" + fullscreen;
   }

   public static String describeSettings() {
      // Same order as serializeSettings, space-separated after describePrefix.
      return (new StringBuilder(describePrefix)).append(lives).append(" ").append(maxEnemies).append(" ").append(speed).append(" ").append(bullets).append(" ").append(width).append(" ").append(height).append(" ").append(soundOn).append(" ").append(vibrateOn).append(" ").append(AutoPlayer.primaryOptionOn).append(" ").append(showHints).append(" ").append(fullscreen).toString();
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      if (command == this.saveCommand) {
         try {
            // All six fields are parsed before any static changes, so one empty or non-numeric
            // entry throws NumberFormatException and leaves every setting, flags included,
            // unchanged.
            int newLives = Integer.parseInt(this.livesField.getString());
            int newMaxEnemies = Integer.parseInt(this.maxEnemiesField.getString());
            int newSpeed = Integer.parseInt(this.speedField.getString());
            int newBullets = Integer.parseInt(this.bulletsField.getString());
            int newWidth = Integer.parseInt(this.widthField.getString());
            int newHeight = Integer.parseInt(this.heightField.getString());
            lives = newLives;
            maxEnemies = newMaxEnemies;
            speed = newSpeed;
            bullets = newBullets;
            width = newWidth;
            height = newHeight;
            AutoPlayer.primaryOptionOn = this.optionsGroup.isSelected(0);
            soundOn = this.optionsGroup.isSelected(1);
            vibrateOn = this.optionsGroup.isSelected(2);
            showHints = this.optionsGroup.isSelected(3);
            fullscreen = this.optionsGroup.isSelected(4);
            RMS.writeInt(flagKey, AutoPlayer.primaryOptionOn ? 1 : -1);
            saveSettings();
            // Only the group leader broadcasts the new values, as describeSettings text.
            if (AutoPlayer2.isGroupLeaderSelf()) {
               ServerRequests.getInstance().sendStringG(describeSettings());
            }

            AutoPlayer.sendMessage(sentMessage);
         } catch (NumberFormatException e) {
         }
      }

      // Runs for every command, including cancel and a failed parse.
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }

   static {
      // Must run first: the RMS reads below use the decoded keys.
      initStrings();
      bullets = 15;
      speed = 2;
      // Both branches come to reading 1 as on; lives and maxEnemies keep Java's default 0 here.
      soundOn = RMS.readInt(soundKey) == -1 ? false : RMS.readInt(soundKey) == 1;
      vibrateOn = RMS.readInt(vibrateKey) == 1;
      showHints = RMS.readInt(hintsKey) == 1;
      fullscreen = RMS.readInt(fullscreenKey) == 1;
      width = 72;
      height = 22;
   }

   public static String toSaveString() {
      return savePrefix + lives + ";" + maxEnemies + ";" + speed + ";" + bullets + ";" + width + ";" + height + ";" + soundOn + ";" + vibrateOn + ";" + AutoPlayer.primaryOptionOn + ";" + showHints + ";" + fullscreen;
   }

   public static void applySettings(int newLives, int newMaxEnemies, int newSpeed, int newBullets, int newWidth, int newHeight, boolean newSoundOn, boolean newVibrateOn, boolean newPrimaryOptionOn, boolean newShowHints, boolean newFullscreen) {
      lives = newLives;
      maxEnemies = newMaxEnemies;
      speed = newSpeed;
      bullets = newBullets;
      // Unlike commandAction, this neither broadcasts nor messages.
      width = newWidth > 0 ? newWidth : 72;
      height = newHeight > 0 ? newHeight : 22;
      soundOn = newSoundOn;
      vibrateOn = newVibrateOn;
      AutoPlayer.primaryOptionOn = newPrimaryOptionOn;
      showHints = newShowHints;
      fullscreen = newFullscreen;
      saveSettings();
   }

   private static void initStrings() {
      savePrefix = decodeString(new byte[]{});
      describePrefix = decodeString(new byte[]{});
      flagKey = decodeString(new byte[]{});
      soundKey = decodeString(new byte[]{});
      vibrateKey = decodeString(new byte[]{});
      hintsKey = decodeString(new byte[]{});
      fullscreenKey = decodeString(new byte[]{});
      settingsKey = decodeString(new byte[]{});
      summaryKey = decodeString(new byte[]{});
      title = decodeString(new byte[]{});
      optionsLabel = decodeString(new byte[]{});
      option1 = decodeString(new byte[]{});
      option2 = decodeString(new byte[]{});
      option3 = decodeString(new byte[]{});
      option4 = decodeString(new byte[]{});
      option5 = decodeString(new byte[]{});
      livesLabel = decodeString(new byte[]{});
      maxEnemiesLabel = decodeString(new byte[]{});
      speedLabel = decodeString(new byte[]{});
      bulletsLabel = decodeString(new byte[]{});
      widthLabel = decodeString(new byte[]{});
      heightLabel = decodeString(new byte[]{});
      saveLabel = decodeString(new byte[]{});
      cancelLabel = decodeString(new byte[]{});
      sentMessage = decodeString(new byte[]{});
   }

   public void show() {
      Display.getDisplay(GameMidlet.instance).setCurrent(this);
   }

   // Decodes an encoded string; the last two bytes hold a 16-bit checksum of the decoded text.
   private static String decodeString(byte[] data) {
      // Each byte is XORed with (13·i) & 255 and key byte (7i+3) & 15. Key byte i & 15 is then
      // subtracted, modulo 256, so the key is read in a 16-byte cycle.
      int length = data.length - 2;
      byte[] key = new byte[]{};
      if (data.length < 2 || key.length == 0) return "";
      byte[] decoded = new byte[length];

      int i;
      for(i = 0; i < length; ++i) {
         decoded[i] = (byte)((((data[i] & 255) ^ i * 13 & 255 ^ key[(7 * i + 3) & 15] & 255) - (key[i & 15] & 255)) & 255);
      }

      i = 0;

      for(int j = 0; j < length; ++j) {
         // Rolling hash h = h·31 + byte, kept to 16 bits; e.g. bytes 1, 2 give 1 then 33, so the
         // trailer must be 0x00 0x21.
         i = (i * 31 + (decoded[j] & 255)) & '\uffff';
      }

      // The trailer is big-endian; a mismatch or invalid UTF-8 yields an empty string, not an
      // exception.
      int checksum = ((data[length] & 255) << 8) | (data[length + 1] & 255);
      if (i != checksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}

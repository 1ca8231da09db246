/*
 * Presents a MIDP form for six numeric settings and a four-way mode choice, and keeps the values
 * in static fields shared with the rest of the game. Loading the class decodes its labels and
 * restores the saved mode from the record store; loadSettings reads the numeric record separately.
 * On Save the fields are parsed, the mode and a fixed-order record are written, and an action for
 * the chosen mode runs, such as switching auto hunt or calling AutoPlayer. Every command ends by
 * putting the game canvas back on the display.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class OptionsForm extends Form implements CommandListener {
   /**
    * Defaults used until loadSettings reads a stored record or Save replaces them; the form shows
    * the current values when it is built.
    */
   public static int startLives = 20;
   public static int startBombs = 23;
   public static int startSpeed = 2;
   public static int maxCount = 100;
   public static int maxScore = 216;
   public static long timeLimit = 80L;
   /**
    * Index of the mode choice, always 0 to 3 because both the static block and Save pass it
    * through clampMode.
    */
   private static int savedMode;
   private static String formTitle;
   private static String modeLabel;
   private static String autoHuntOnChoice;
   private static String exitMenuChoice;
   private static String leaveGameChoice;
   private static String autoHuntOffChoice;
   private static String startLivesLabel;
   private static String startBombsLabel;
   private static String startSpeedLabel;
   private static String maxCountLabel;
   private static String maxScoreLabel;
   private static String timeLimitLabel;
   private static String helpText;
   private static String saveLabel;
   private static String backLabel;
   private static String settingsKey;
   private static String modeKey;
   private static String autoHuntKey;
   private static String autoHuntOnMessage;
   private static String autoHuntOffMessage;
   private static String defaultMessage;
   private TextField startLivesField;
   private TextField startBombsField;
   private TextField startSpeedField;
   private TextField timeField;
   private TextField maxScoreField;
   private TextField maxCountField;
   private ChoiceGroup modeChoice;
   private Command saveCommand;

   static {
      initStrings();
      // Read once when the class loads; a stored value outside 0 to 3 becomes 3.
      savedMode = clampMode(RMS.loadInt(modeKey));
   }

   private static void initStrings() {
      formTitle = decodeString(new byte[0]);
      modeLabel = decodeString(new byte[0]);
      autoHuntOnChoice = decodeString(new byte[0]);
      exitMenuChoice = decodeString(new byte[0]);
      leaveGameChoice = decodeString(new byte[0]);
      autoHuntOffChoice = decodeString(new byte[0]);
      startLivesLabel = decodeString(new byte[0]);
      startBombsLabel = decodeString(new byte[0]);
      startSpeedLabel = decodeString(new byte[0]);
      maxCountLabel = decodeString(new byte[0]);
      maxScoreLabel = decodeString(new byte[0]);
      timeLimitLabel = decodeString(new byte[0]);
      byte[] bArr = new byte[]{-63, 95, 84, -89, 16, -98, -47, 96, 24, 72, -35, -1, 77, -2, -59, 78, -59, 81, 108, 99, -55, 99, 126, -71, 45, 84, 17, 47, -51, -2, -33, 0, 62, -107, 57, -45, 87, 26, -99, 46, -54, 32, -61, -59, -29, -96, 72, 34, 56, -55, 2, 26, -128, -67, 47, -98, 25, -121, -94, -35, -85, -71, 127, -96, -48, -80, -124, -23, -88, -72, -78, -120, -101, 113, -43, 19, -47, 9, 53, 33, 17};
      helpText = decodeString(bArr);
      saveLabel = decodeString(new byte[0]);
      backLabel = decodeString(new byte[0]);
      settingsKey = decodeString(new byte[0]);
      modeKey = decodeString(new byte[0]);
      autoHuntKey = decodeString(new byte[0]);
      autoHuntOnMessage = decodeString(new byte[0]);
      autoHuntOffMessage = decodeString(new byte[0]);
      defaultMessage = decodeString(new byte[0]);
   }

   // returns "" when the trailing checksum does not match
   private static String decodeString(byte[] enc) {
      byte[] k = new byte[0];
      // As in the decoder's input format, the final two bytes are a big-endian 16-bit checksum
      // rather than text.
      int len = enc.length - 2;
      byte[] dec = new byte[len];

      int i;
      for(i = 0; i < len; ++i) {
         // XOR with (13*i)&255 and key byte (i*7+3)&15, then subtract key byte i&15 modulo 256;
         // for i = 1 that is XOR 13 with key indices 10 and 1.
         dec[i] = (byte)((enc[i] & 255 ^ 13 * i & 255 ^ k[i * 7 + 3 & 15] & 255) - (k[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(i = 0; i < len; ++i) {
         // Base-31 hash masked to 16 bits after every step, compared with the checksum bytes
         // below.
         hash = 31 * hash + (dec[i] & 255) & '\uffff';
      }

      if (hash != ((enc[len] & 255) << 8 | enc[len + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(dec, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static void loadSettings() {
      byte[] data;
      // With no stored record the defaults stay. Values are read in the order Save writes them,
      // five ints then a long, 28 bytes; if the record is shorter, fields read before the failure
      // keep their new values and the rest keep their old ones, since the exception is caught.
      if ((data = RMS.load(settingsKey)) != null) {
         ByteArrayInputStream bais = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(bais);

         try {
            startLives = dis.readInt();
            startBombs = dis.readInt();
            startSpeed = dis.readInt();
            maxCount = dis.readInt();
            maxScore = dis.readInt();
            timeLimit = dis.readLong();
            dis.close();
            bais.close();
         } catch (Exception e) {
         }

      }
   }

   public OptionsForm() {
      super(formTitle);
      // Exclusive choice (type 1) whose entry order is what commandAction tests: 0 auto hunt on, 1
      // exit menu, 2 leave game, 3 auto hunt off.
      this.append(this.modeChoice = new ChoiceGroup(modeLabel, 1, new String[]{autoHuntOnChoice, exitMenuChoice, leaveGameChoice, autoHuntOffChoice}, null));
      // Constraint 2 is TextField.NUMERIC with at most 9 characters, so each field holds only an
      // optional minus sign and digits.
      this.append(this.startLivesField = new TextField(startLivesLabel, String.valueOf(startLives), 9, 2));
      this.append(this.startBombsField = new TextField(startBombsLabel, String.valueOf(startBombs), 9, 2));
      this.append(this.startSpeedField = new TextField(startSpeedLabel, String.valueOf(startSpeed), 9, 2));
      this.append(this.maxCountField = new TextField(maxCountLabel, String.valueOf(maxCount), 9, 2));
      this.append(this.maxScoreField = new TextField(maxScoreLabel, String.valueOf(maxScore), 9, 2));
      this.append(this.timeField = new TextField(timeLimitLabel, String.valueOf(timeLimit), 9, 2));
      this.append(helpText);
      // Command type 4 is OK and 7 is EXIT; only the save command is kept for comparison, so the
      // other command simply closes the form.
      this.addCommand(this.saveCommand = new Command(saveLabel, 4, 0));
      this.addCommand(new Command(backLabel, 7, 0));
      this.setCommandListener(this);
      // Opens the choice on the last saved mode.
      this.modeChoice.setSelectedIndex(savedMode, true);
   }

   @Override
   public void commandAction(Command cmd, Displayable dis) {
      if (cmd == this.saveCommand) {
         OutputStream os = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(os);

         try {
            // All six fields are parsed before anything is stored, so an empty or non-numeric
            // field throws out of the block and nothing is saved; the form still closes below.
            int newStartLives = Integer.parseInt(this.startLivesField.getString());
            int newStartBombs = Integer.parseInt(this.startBombsField.getString());
            int newStartSpeed = Integer.parseInt(this.startSpeedField.getString());
            int newMaxCount = Integer.parseInt(this.maxCountField.getString());
            int newMaxScore = Integer.parseInt(this.maxScoreField.getString());
            long newTimeLimit = Long.parseLong(this.timeField.getString());
            int sel = this.modeChoice.getSelectedIndex();
            // The clamped index is stored, but the branches below test the raw one: if nothing is
            // selected, sel is -1, mode 3 is saved and the final else sends the default message.
            savedMode = clampMode(sel);
            RMS.saveInt(modeKey, savedMode);
            startLives = newStartLives;
            startBombs = newStartBombs;
            startSpeed = newStartSpeed;
            maxCount = newMaxCount;
            maxScore = newMaxScore;
            timeLimit = newTimeLimit;
            // Written in the same order loadSettings reads them.
            dos.writeInt(startLives);
            dos.writeInt(startBombs);
            dos.writeInt(startSpeed);
            dos.writeInt(maxCount);
            dos.writeInt(maxScore);
            dos.writeLong(timeLimit);
            // The record is taken from the byte array at this point, before the flush calls.
            RMS.save(settingsKey, ((ByteArrayOutputStream)os).toByteArray());
            dos.flush();
            os.flush();
            // Modes 0 and 3 also store the auto hunt flag as 1 or -1 and announce the change with
            // a chat message.
            if (sel == 0) {
               AutoPlayer.autoHunt = true;
               RMS.saveInt(autoHuntKey, 1);
               AutoPlayer.sendChatMessage(autoHuntOnMessage);
            } else if (sel == 3) {
               AutoPlayer.autoHunt = false;
               RMS.saveInt(autoHuntKey, -1);
               AutoPlayer.sendChatMessage(autoHuntOffMessage);
            } else if (sel == 1) {
               AutoPlayer.exitMenu();
            } else if (sel == 2) {
               AutoPlayer.leaveGame();
            } else {
               AutoPlayer.sendChatMessage(defaultMessage);
            }
         } catch (Exception e) {
         }
      }

      // Reached for every command, including after a failed save, and hands the display back to
      // the game canvas.
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }

   /**
    * Maps anything outside 0 to 3 to 3: -1 gives 3, 5 gives 3, 2 stays 2.
    */
   private static int clampMode(int m) {
      return m >= 0 && m <= 3 ? m : 3;
   }
}

/*
 * A settings form for six numeric tuning values, held in public static fields, plus a four-way
 * mode choice that is stored apart from them. Defaults and the stored mode come in when the class
 * loads, and loadSettings replaces the defaults with the stored values whenever it is called.
 * Saving parses every field, stores the mode and a packed record of the values, then runs the
 * action for the chosen mode on AutoPlayer. loadSettings and commandAction must use the same field
 * order: five ints followed by one long, 28 bytes in all.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class HitStats extends Form implements CommandListener {
   public static int playerSpeed;
   public static int jumpHeight;
   public static int lives;
   public static int coinCount;
   public static int maxScore;
   public static long timeLimit;
   private static int savedMode;
   private ChoiceGroup modeChoice;
   private TextField speedField;
   private TextField jumpHeightField;
   private TextField livesField;
   private TextField coinCountField;
   private TextField maxScoreField;
   private TextField timeLimitField;
   private Command saveCommand;
   private static String title;
   private static String labelMode;
   private static String modeDesc0;
   private static String modeDesc1;
   private static String modeDesc2;
   private static String modeDesc3;
   private static String labelSpeed;
   private static String labelJumpHeight;
   private static String labelLives;
   private static String labelCoinCount;
   private static String labelMaxScore;
   private static String labelTimeLimit;
   private static String footerText;
   private static String saveLabel;
   private static String backLabel;
   private static String settingsKey;
   private static String modeKey;
   static String flagKey;
   private static String fmtModeOn;
   private static String fmtModeOff;
   private static String fmtModeCustom;

   static {
       initStrings();
       playerSpeed = 20;
       jumpHeight = 23;
       lives = 2;
       coinCount = 100;
       maxScore = 216;
       timeLimit = 80L;
       // A stored mode outside 0..3 falls back to 3, and so does a failed load if loadInt signals
       // it with a negative number.
       int raw = RMS.loadInt(modeKey);
       savedMode = (raw >= 0 && raw <= 3) ? raw : 3;
   }

   public HitStats() {
       super(title);
       // Choice type 1 is EXCLUSIVE, so exactly one mode can be selected.
       this.modeChoice = new ChoiceGroup(labelMode, 1,
           new String[]{modeDesc0, modeDesc1, modeDesc2, modeDesc3}, null);
       this.append(this.modeChoice);
       // Constraint 2 is NUMERIC with at most 9 characters; 999999999 still fits in an int, but an
       // empty field makes parseInt throw on save.
       this.speedField = new TextField(labelSpeed, String.valueOf(playerSpeed), 9, 2);
       this.append(this.speedField);
       this.jumpHeightField = new TextField(labelJumpHeight, String.valueOf(jumpHeight), 9, 2);
       this.append(this.jumpHeightField);
       this.livesField = new TextField(labelLives, String.valueOf(lives), 9, 2);
       this.append(this.livesField);
       this.coinCountField = new TextField(labelCoinCount, String.valueOf(coinCount), 9, 2);
       this.append(this.coinCountField);
       this.maxScoreField = new TextField(labelMaxScore, String.valueOf(maxScore), 9, 2);
       this.append(this.maxScoreField);
       this.timeLimitField = new TextField(labelTimeLimit, String.valueOf(timeLimit), 9, 2);
       this.append(this.timeLimitField);
       this.append(footerText);
       // Type 4 is OK and type 7 is EXIT; the exit command needs no field of its own, because any
       // command other than save just closes the form.
       this.saveCommand = new Command(saveLabel, 4, 0);
       this.addCommand(this.saveCommand);
       this.addCommand(new Command(backLabel, 7, 0));
       this.setCommandListener(this);
       // Selecting the saved mode last makes the form open on the stored choice, not on the first
       // option.
       this.modeChoice.setSelectedIndex(savedMode, true);
   }

   private static void initStrings() {
       title = decodeString(new byte[]{});
       labelMode = decodeString(new byte[]{});
       modeDesc0 = decodeString(new byte[]{});
       modeDesc1 = decodeString(new byte[]{});
       modeDesc2 = decodeString(new byte[]{});
       modeDesc3 = decodeString(new byte[]{});
       labelSpeed = decodeString(new byte[]{});
       labelJumpHeight = decodeString(new byte[]{});
       labelLives = decodeString(new byte[]{});
       labelCoinCount = decodeString(new byte[]{});
       labelMaxScore = decodeString(new byte[]{});
       labelTimeLimit = decodeString(new byte[]{});

       byte[] enc = new byte[]{-63, 95, 84, -89, 16, -98, -47, 96, 24, 72, -35, -1, 77, -2, -59, 78,
                        -59, 81, 108, 99, -55, 99, 126, -71, 45, 84, 17, 47, -51, -2, -33, 0,
                        62, -107, 57, -45, 87, 26, -99, 46, -54, 32, -61, -59, -29, -96, 72, 34,
                        56, -55, 2, 26, -128, -67, 47, -98, 25, -121, -94, -35, -85, -71, 127, -96,
                        -48, -80, -124, -23, -88, -72, -78, -120, -101, 113, -43, 19, -47, 9, 53, 33,
                        17};
       footerText = decodeString(enc);

       saveLabel = decodeString(new byte[]{});
       backLabel = decodeString(new byte[]{});
       settingsKey = decodeString(new byte[]{});
       modeKey = decodeString(new byte[]{});
       flagKey = decodeString(new byte[]{});
       fmtModeOn = decodeString(new byte[]{});
       fmtModeOff = decodeString(new byte[]{});
       fmtModeCustom = decodeString(new byte[]{});
   }

   // The last two bytes of the input hold a checksum of the decoded text; a mismatch yields "".
   private static String decodeString(byte[] enc) {
       int dataLen = enc.length - 2;
       byte[] key = {};
       if (enc.length < 2 || key.length == 0) return "";
       byte[] decoded = new byte[dataLen];
       for (int i = 0; i < dataLen; i++)
           decoded[i] = (byte)((((enc[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
       int checksum = 0;
       for (int j = 0; j < dataLen; j++)
           checksum = (checksum * 31 + (decoded[j] & 0xff)) & 0xffff;
       if (checksum != ((enc[dataLen] & 0xff) << 8 | (enc[dataLen + 1] & 0xff)))
           return "";
       try {
           return new String(decoded, 0, dataLen, "UTF-8");
       } catch (Exception e) {
           return "";
       }
   }

   static void loadSettings() {
      byte[] data;
      // Nothing happens if no record is stored. The record holds five ints then a long (28 bytes),
      // and if it is short the read stops at that point: values read before the failure are kept
      // and the rest keep their earlier values.
      if((data = RMS.loadBytes(settingsKey)) != null) {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(byteStream);

         try {
            playerSpeed = in.readInt();
            jumpHeight = in.readInt();
            lives = in.readInt();
            coinCount = in.readInt();
            maxScore = in.readInt();
            timeLimit = in.readLong();
            in.close();
            byteStream.close();
         } catch (Exception e) {
         }
      }

   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      if(command == this.saveCommand) {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);

         try {
            // Every field is parsed before anything is stored, so a single bad entry makes the
            // catch skip the whole save, leaving mode and values unchanged.
            int newPlayerSpeed = Integer.parseInt(this.speedField.getString());
            int newJumpHeight = Integer.parseInt(this.jumpHeightField.getString());
            int newLives = Integer.parseInt(this.livesField.getString());
            int newCoinCount = Integer.parseInt(this.coinCountField.getString());
            int newMaxScore = Integer.parseInt(this.maxScoreField.getString());
            long newTimeLimit = Long.parseLong(this.timeLimitField.getString());
            int selectedIndex = this.modeChoice.getSelectedIndex();
            // getSelectedIndex returns -1 when nothing is selected; the stored mode is clamped to
            // 3, but the branch below tests the unclamped index.
            savedMode = (selectedIndex >= 0 && selectedIndex <= 3) ? selectedIndex : 3;
            RMS.saveInt(modeKey, savedMode);
            playerSpeed = newPlayerSpeed;
            jumpHeight = newJumpHeight;
            lives = newLives;
            coinCount = newCoinCount;
            maxScore = newMaxScore;
            timeLimit = newTimeLimit;
            // Write order has to match the reads in loadSettings.
            out.writeInt(playerSpeed);
            out.writeInt(jumpHeight);
            out.writeInt(lives);
            out.writeInt(coinCount);
            out.writeInt(maxScore);
            out.writeLong(timeLimit);
            RMS.saveBytes(settingsKey, buffer.toByteArray());
            out.flush();
            buffer.flush();
            // Mode 0 sets lowHp and stores flag 1, and mode 3 clears it and stores -1; modes 1 and
            // 2 leave the flag alone and call closeScreen or leaveGame. Only an index outside
            // 0..3, such as -1, reaches the last branch.
            if(selectedIndex == 0) {
               AutoPlayer.lowHp = true;
               RMS.saveInt(flagKey, 1);
               AutoPlayer.sendMessage(fmtModeOn);
            } else if(selectedIndex == 3) {
               AutoPlayer.lowHp = false;
               RMS.saveInt(flagKey, -1);
               AutoPlayer.sendMessage(fmtModeOff);
            } else if(selectedIndex == 1) {
               AutoPlayer.closeScreen();
            } else if(selectedIndex == 2) {
               AutoPlayer.leaveGame();
            } else {
               AutoPlayer.sendMessage(fmtModeCustom);
            }
         } catch (Exception e) {
         }
      }

      // Runs for every command, including the exit command and a save that failed, and gives the
      // display back to the game canvas.
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }
}

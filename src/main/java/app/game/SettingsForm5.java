/*
 * Shows a settings form with four exclusive choice groups, a two-box multiple-choice group and a
 * numeric text field, all filled from public static fields. On OK, the form copies its values into
 * those fields, serializes them and saves the bytes to RMS under one record name, then sends a
 * confirmation message. loadSettings reads the same record back in the same field order, so saving
 * and loading must change together. Both commands return the display to the game canvas.
 */
package app.game;

public class SettingsForm5 extends javax.microedition.lcdui.Form implements javax.microedition.lcdui.CommandListener {
   private static String secondOption1;
   private static String secondOption2;
   private static String secondOption3;
   private static String titleText;
   private static String firstLabel;
   private static boolean firstChecked;
   private static String fourthLabel;
   /**
    * The number from the text field, stored as an int. It is 5 until a saved record is loaded or
    * the user saves a new value.
    */
   public static int numberValue;
   private javax.microedition.lcdui.Command okCommand;
   private static String checkLabel;
   private javax.microedition.lcdui.ChoiceGroup fourthGroup;
   private static String secondLabel;
   /**
    * The selection in the four-option group; it is the first int in the saved record.
    */
   public static int secondIndex;
   private static String secondOption0;
   private javax.microedition.lcdui.TextField numberField;
   private static String fourthOption0;
   private static String fourthOption1;
   private javax.microedition.lcdui.ChoiceGroup secondGroup;
   private javax.microedition.lcdui.ChoiceGroup firstGroup;
   private javax.microedition.lcdui.ChoiceGroup checkGroup;
   private static String numberLabel;
   private static String firstOption0;
   private static String firstOption1;
   private static String thirdLabel;
   private static String thirdOption0;
   private static String thirdOption1;
   private javax.microedition.lcdui.ChoiceGroup thirdGroup;
   private static String checkOption0;
   private static String checkOption1;
   /**
    * The selection in the fourth group; it is the third int in the saved record.
    */
   public static int fourthIndex;
   private static String backText;
   /**
    * The selection in the third group; it is the second int in the saved record.
    */
   public static int soundIndex;
   /**
    * The RMS record name used by both commandAction and loadSettings; the two must agree for
    * settings to round-trip.
    */
   private static String recordName;
   private static String okText;
   private static String savedMessage;
   /**
    * The selection in the first group; it is the last value in the record and comes after the two
    * booleans.
    */
   public static int modeIndex;
   /**
    * The state of the second box in the multiple-choice group; it is saved as one byte.
    */
   public static boolean secondChecked = false;

   public SettingsForm5() {
      super(titleText);
      this.append(this.firstGroup = new javax.microedition.lcdui.ChoiceGroup(firstLabel, 1, new String[]{firstOption0, firstOption1}, null));
      this.append(this.secondGroup = new javax.microedition.lcdui.ChoiceGroup(secondLabel, 1, new String[]{secondOption0, secondOption1, secondOption2, secondOption3}, null));
      this.append(this.thirdGroup = new javax.microedition.lcdui.ChoiceGroup(thirdLabel, 1, new String[]{thirdOption0, thirdOption1}, null));
      this.append(this.fourthGroup = new javax.microedition.lcdui.ChoiceGroup(fourthLabel, 1, new String[]{fourthOption0, fourthOption1}, null));
      this.append(this.checkGroup = new javax.microedition.lcdui.ChoiceGroup(checkLabel, 2, new String[]{checkOption0, checkOption1}, null));
      // Constraint 2 is NUMERIC, and the limit is 9 characters, so any accepted text such as
      // 999999999 fits in an int when parsed.
      this.append(this.numberField = new javax.microedition.lcdui.TextField(numberLabel, String.valueOf(numberValue), 9, 2));
      this.addCommand(this.okCommand = new javax.microedition.lcdui.Command(okText, 4, 0));
      this.addCommand(new javax.microedition.lcdui.Command(backText, 7, 0));
      this.setCommandListener(this);
      // Each selection is restored from the static fields. The stored indexes must be within each
      // group's option count, or setSelectedIndex throws during construction.
      this.secondGroup.setSelectedIndex(secondIndex, true);
      this.thirdGroup.setSelectedIndex(soundIndex, true);
      this.fourthGroup.setSelectedIndex(fourthIndex, true);
      // In a multiple-choice group, setSelectedIndex turns one box on or off without touching the
      // other, so both flags are applied separately.
      this.checkGroup.setSelectedIndex(0, firstChecked);
      this.checkGroup.setSelectedIndex(1, secondChecked);
      this.firstGroup.setSelectedIndex(modeIndex, true);
   }

   @Override
   public void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable displayable) {
      if (command == this.okCommand) {
         java.io.OutputStream bytes = new java.io.ByteArrayOutputStream();
         java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);

         try {
            // Parsing comes first, so an empty or non-numeric field throws before any static field
            // changes and the earlier settings are kept.
            int number = Integer.parseInt(this.numberField.getString());
            secondIndex = this.secondGroup.getSelectedIndex();
            soundIndex = this.thirdGroup.getSelectedIndex();
            fourthIndex = this.fourthGroup.getSelectedIndex();
            numberValue = number;
            firstChecked = this.checkGroup.isSelected(0);
            secondChecked = this.checkGroup.isSelected(1);
            modeIndex = this.firstGroup.getSelectedIndex();
            // The write order defines the 22-byte record: four 4-byte ints, two 1-byte booleans,
            // then one 4-byte int. loadSettings must read in exactly this order.
            out.writeInt(secondIndex);
            out.writeInt(soundIndex);
            out.writeInt(fourthIndex);
            out.writeInt(numberValue);
            out.writeBoolean(firstChecked);
            out.writeBoolean(secondChecked);
            out.writeInt(modeIndex);
            // DataOutputStream has no buffer of its own, so the array taken here already holds all
            // 22 bytes even though flush comes after.
            RMS.save(recordName, ((java.io.ByteArrayOutputStream)bytes).toByteArray());
            out.flush();
            bytes.flush();
            // The confirmation is sent only when parsing and saving both finish without an
            // exception.
            AutoPlayer.sendMessage(savedMessage);
         } catch (Exception e) {
         }
      }

      // Reached after OK and Back alike, even when saving failed, so the user always returns to
      // the game canvas.
      javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }

   // Decodes an obfuscated string; yields an empty string when the trailing checksum does not match.
   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] key = new byte[]{};
      // Input shorter than two bytes cannot hold the trailing checksum, so it returns before any
      // indexing.
      if (data.length < 2 || key.length == 0) return "";
      byte[] decoded = new byte[length];
      int checksum = 0;

      for (int index = 0; index < length; ++index) {
         // Each byte is XORed with its position times 13 and with one key byte, then has a second
         // key byte subtracted, all modulo 256. Key positions repeat every 16 bytes.
         decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
         // A 16-bit base-31 running hash of the decoded bytes; it is checked below against the
         // final two input bytes.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // The last two input bytes form the expected checksum, high byte first.
      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            // Bytes that are not valid UTF-8 also give an empty string through the catch.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Sets every label, option text, the record name and the saved message. Some inputs are built
    * element by element before they are decoded.
    */
   private static void initStrings() {
      titleText = decodeString(new byte[]{});
      firstLabel = decodeString(new byte[]{});
      firstOption0 = decodeString(new byte[]{});
      firstOption1 = decodeString(new byte[]{});
      secondLabel = decodeString(new byte[]{});
      // Of these 12 bytes, the last two are the checksum, which leaves 10 bytes of encoded text.
      byte[] secondOption0Bytes = new byte[12];
      secondOption0Bytes[0] = -107;
      secondOption0Bytes[1] = 80;
      secondOption0Bytes[2] = 122;
      secondOption0Bytes[3] = -17;
      secondOption0Bytes[4] = -59;
      secondOption0Bytes[6] = -103;
      secondOption0Bytes[7] = -98;
      secondOption0Bytes[8] = 18;
      secondOption0Bytes[9] = 125;
      secondOption0Bytes[10] = -83;
      secondOption0Bytes[11] = -68;
      secondOption0 = decodeString(secondOption0Bytes);
      byte[] secondOption1Bytes = new byte[12];
      secondOption1Bytes[0] = 20;
      secondOption1Bytes[1] = 1;
      secondOption1Bytes[2] = -100;
      secondOption1Bytes[3] = 31;
      secondOption1Bytes[4] = -89;
      secondOption1Bytes[6] = -103;
      secondOption1Bytes[7] = -98;
      secondOption1Bytes[8] = 18;
      secondOption1Bytes[9] = 125;
      secondOption1Bytes[10] = 78;
      secondOption1Bytes[11] = -42;
      secondOption1 = decodeString(secondOption1Bytes);
      secondOption2 = decodeString(new byte[]{});
      // Of these 26 bytes, the last two are the checksum, which leaves 24 bytes of encoded text.
      byte[] secondOption3Bytes = new byte[26];
      secondOption3Bytes[0] = 20;
      secondOption3Bytes[1] = 1;
      secondOption3Bytes[2] = -100;
      secondOption3Bytes[3] = 31;
      secondOption3Bytes[4] = -89;
      secondOption3Bytes[6] = -103;
      secondOption3Bytes[7] = -98;
      secondOption3Bytes[8] = 18;
      secondOption3Bytes[9] = 125;
      secondOption3Bytes[10] = 7;
      secondOption3Bytes[11] = -39;
      secondOption3Bytes[12] = 70;
      secondOption3Bytes[13] = 50;
      secondOption3Bytes[14] = -92;
      secondOption3Bytes[15] = -105;
      secondOption3Bytes[16] = -110;
      secondOption3Bytes[17] = 65;
      secondOption3Bytes[18] = -19;
      secondOption3Bytes[19] = -27;
      secondOption3Bytes[20] = -72;
      secondOption3Bytes[21] = -35;
      secondOption3Bytes[22] = -56;
      secondOption3Bytes[23] = -128;
      secondOption3Bytes[24] = -17;
      secondOption3Bytes[25] = -47;
      secondOption3 = decodeString(secondOption3Bytes);
      thirdLabel = decodeString(new byte[]{});
      thirdOption0 = decodeString(new byte[]{});
      thirdOption1 = decodeString(new byte[]{});
      fourthLabel = decodeString(new byte[]{});
      fourthOption0 = decodeString(new byte[]{});
      fourthOption1 = decodeString(new byte[]{});
      checkLabel = decodeString(new byte[]{});
      // Of these 21 bytes, the last two are the checksum, which leaves 19 bytes of encoded text.
      byte[] checkOption0Bytes = new byte[21];
      checkOption0Bytes[0] = -88;
      checkOption0Bytes[1] = 80;
      checkOption0Bytes[2] = 122;
      checkOption0Bytes[3] = -57;
      checkOption0Bytes[4] = -39;
      checkOption0Bytes[6] = -103;
      checkOption0Bytes[7] = 48;
      checkOption0Bytes[8] = 97;
      checkOption0Bytes[9] = 97;
      checkOption0Bytes[10] = 7;
      checkOption0Bytes[11] = 5;
      checkOption0Bytes[12] = 40;
      checkOption0Bytes[13] = 117;
      checkOption0Bytes[14] = -70;
      checkOption0Bytes[15] = 110;
      checkOption0Bytes[16] = -91;
      checkOption0Bytes[17] = -1;
      checkOption0Bytes[18] = -42;
      checkOption0Bytes[19] = -60;
      checkOption0Bytes[20] = 116;
      checkOption0 = decodeString(checkOption0Bytes);
      // Of these 26 bytes, the last two are the checksum, which leaves 24 bytes of encoded text.
      byte[] checkOption1Bytes = new byte[26];
      checkOption1Bytes[0] = -88;
      checkOption1Bytes[1] = 46;
      checkOption1Bytes[2] = -126;
      checkOption1Bytes[3] = -14;
      checkOption1Bytes[4] = -36;
      checkOption1Bytes[6] = -32;
      checkOption1Bytes[7] = -99;
      checkOption1Bytes[8] = 35;
      checkOption1Bytes[9] = -49;
      checkOption1Bytes[10] = -122;
      checkOption1Bytes[11] = 7;
      checkOption1Bytes[12] = 75;
      checkOption1Bytes[13] = -123;
      checkOption1Bytes[14] = -60;
      checkOption1Bytes[15] = -61;
      checkOption1Bytes[16] = -97;
      checkOption1Bytes[17] = 65;
      checkOption1Bytes[18] = -61;
      checkOption1Bytes[19] = 122;
      checkOption1Bytes[20] = 97;
      checkOption1Bytes[21] = -18;
      checkOption1Bytes[22] = -7;
      checkOption1Bytes[23] = 90;
      checkOption1Bytes[24] = 75;
      checkOption1Bytes[25] = 33;
      checkOption1 = decodeString(checkOption1Bytes);
      numberLabel = decodeString(new byte[]{});
      okText = decodeString(new byte[]{});
      backText = decodeString(new byte[]{});
      recordName = decodeString(new byte[]{});
      savedMessage = decodeString(new byte[]{});
   }

   static {
      // initStrings runs first so recordName and the labels exist before the constructor or
      // loadSettings uses them. The defaults below apply until a saved record is read.
      initStrings();
      numberValue = 5;
      secondChecked = false;
      firstChecked = false;
   }

   /**
    * Restores the static settings from the saved record. When RMS.load returns null, the current
    * values, such as the default 5 for numberValue, stay unchanged.
    */
   static void loadSettings() {
      byte[] data;
      if ((data = RMS.load(recordName)) != null) {
         java.io.ByteArrayInputStream bytes = new java.io.ByteArrayInputStream(data);
         java.io.DataInputStream in = new java.io.DataInputStream(bytes);

         try {
            // Reads in the exact order commandAction writes. A record shorter than 22 bytes throws
            // partway through, and the empty catch keeps the fields already read with the rest
            // unchanged.
            secondIndex = in.readInt();
            soundIndex = in.readInt();
            fourthIndex = in.readInt();
            numberValue = in.readInt();
            firstChecked = in.readBoolean();
            secondChecked = in.readBoolean();
            modeIndex = in.readInt();
            in.close();
            bytes.close();
         } catch (Exception e) {
         }
      }
   }
}

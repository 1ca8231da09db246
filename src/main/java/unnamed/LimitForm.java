/*
 * Shows a settings screen with one checkbox and two three-digit numeric fields, copies their
 * values into AutoPlayer.soundEnabled, markerX and cursorDI on save, and stores them in RMS as
 * newline-separated text. A static initializer fills the label strings and the RMS key before any
 * instance exists, so the constructor can use them. getInstance builds the form lazily from the
 * current AutoPlayer values. commandAction clears the instance after every command, and
 * loadSettings clears it after a non-empty record, so the next getInstance rebuilds from fresh
 * values. loadSettings parses the same three-line record that saveSettings writes.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Form with a checkbox and two numeric limit values.
 */
public final class LimitForm extends Form implements CommandListener {
   
   // Checkbox for AutoPlayer.soundEnabled
   private final ChoiceGroup flagGroup;
   
   // Max value
   private final TextField maxValueField;
   
   // Min value
   private final TextField minValueField;
   
   // Commands
   private final Command saveCommand;
   private final Command cancelCommand;
   
   // Singleton instance
   private static LimitForm instance;
   private static String title;
   private static String saveCommandLabel;
   private static String cancelCommandLabel;
   private static String flagOption;
   private static String maxValueLabel;
   private static String minValueLabel;
   private static String settingsKey;
   // Messages
   private static String savedMessage;

   static {
      // Runs once at class initialization, before getInstance can call the constructor that passes
      // title to super.
      initStrings();
   }
   
   /**
    * Builds the items in display order: checkbox, max field, min field. A negative stored value is
    * shown as "0", so a -1 left by a failed parse appears as 0 rather than with a minus sign.
    */
   private LimitForm() {
      super(title);
      
      // Initialize saveCommand and cancelCommand
      this.saveCommand = new Command(saveCommandLabel, Command.OK, 1);
      this.cancelCommand = new Command(cancelCommandLabel, Command.CANCEL, 2);
      
      // Initialize and add checkbox
      this.flagGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[]{flagOption}, null);
      
      // Restore checkbox state
      if(AutoPlayer.soundEnabled) {
         this.flagGroup.setSelectedIndex(0, true);
      }
      
      // Add flag group to form
      this.append(this.flagGroup);
      
      // Add max value field
      this.maxValueField = new TextField(maxValueLabel, 
         AutoPlayer.markerX >= 0 ? String.valueOf(AutoPlayer.markerX) : "0", 
         3, 
         TextField.NUMERIC);
      this.append(this.maxValueField);
      
      // Add min value field
      this.minValueField = new TextField(minValueLabel, 
         AutoPlayer.cursorDI >= 0 ? String.valueOf(AutoPlayer.cursorDI) : "0", 
         3, 
         TextField.NUMERIC);
      this.append(this.minValueField);
      
      // Add commands
      this.addCommand(this.saveCommand);
      this.addCommand(this.cancelCommand);
      this.setCommandListener(this);
   }
   
   /**
    * Reads the three items, updates AutoPlayer, writes the record and clears cursorDG. Text that
    * does not parse, including an empty field, becomes -1; for example, a blank max field stores
    * markerX = -1 and a record such as "1\n-1\n5".
    */
   private void saveSettings() {
      // Save checkbox state
      AutoPlayer.soundEnabled = this.flagGroup.isSelected(0);
      
      // Save max value
      int maxVal;
      try {
         maxVal = Integer.parseInt(this.maxValueField.getString().trim());
      } catch(Exception e) {
         maxVal = -1;
      }
      AutoPlayer.markerX = maxVal;
      
      // Save min value
      int minVal;
      try {
         minVal = Integer.parseInt(this.minValueField.getString().trim());
      } catch(Exception e) {
         minVal = -1;
      }
      AutoPlayer.cursorDI = minVal;
      
      // Format: "flag\nmaxValue\nminValue"
      StringBuffer data = new StringBuffer();
      data.append(AutoPlayer.soundEnabled ? "1" : "0");
      data.append("\n");
      data.append(AutoPlayer.markerX);
      data.append("\n");
      data.append(AutoPlayer.cursorDI);

      RMS.save(settingsKey, data.toString());

      AutoPlayer.cursorDG = -1;

      AutoPlayer.sendChatMessage(savedMessage);
   }
   
   // Helper method to split strings
   private static String[] split(String text, String delimiter) {
      // Splits text on every occurrence of delimiter, keeping empty tokens between adjacent
      // delimiters but dropping an empty trailing token. For example, "1\n\n5" gives ["1", "",
      // "5"], while "1\n12\n" gives only ["1", "12"].
      SyncVector results = new SyncVector();
      int startIdx = 0;
      int delimIdx = text.indexOf(delimiter, startIdx);
      
      boolean hasRemainder;
      while(true) {
         if(delimIdx != -1) {
            results.addElement(text.substring(startIdx, delimIdx));
            int delimLength = delimiter.length();
            // Advances past the whole delimiter, so a multi-character delimiter is not matched
            // again from its second character.
            startIdx = delimIdx + delimLength;
            delimIdx = text.indexOf(delimiter, startIdx);
            continue;
         }

         // Only a non-empty tail is kept, so text ending with the delimiter adds no final token,
         // and empty text yields an empty array.
         hasRemainder = startIdx < text.length();
         break;
      }

      if(hasRemainder) {
         results.addElement(text.substring(startIdx));
      }

      String[] array = new String[results.size()];
      
      for(int i = 0; i < results.size(); ++i) {
         String token = (String)results.elementAt(i);
         array[i] = token;
      }
      
      return array;
   }
   
   // Initialize obfuscated strings
   private static void initStrings() {
      // Every label and the RMS key are set here, before the constructor or loadSettings reads
      // them.
      title = decodeString(new byte[]{});
      saveCommandLabel = decodeString(new byte[]{});
      cancelCommandLabel = decodeString(new byte[]{});
      flagOption = decodeString(new byte[]{});
      maxValueLabel = decodeString(new byte[]{});
      minValueLabel = decodeString(new byte[]{});
      settingsKey = decodeString(new byte[]{});
      savedMessage = decodeString(new byte[]{});
   }
   
   // ── Obfuscated string decoding ──

   private static String decodeString(byte[] encodedBytes) {
      // Each output byte XORs the input byte with i * 13 and one key byte, then subtracts a second
      // key byte, all modulo 256. The last two input bytes are not decoded because they hold the
      // checksum.
      int dataLength = encodedBytes.length - 2;           // Length of encoded data (excluding checksum)
      byte[] decodedData = new byte[dataLength];
      byte[] key = {};

      for (int i = 0; i < dataLength; i++) {
         decodedData[i] = (byte)((encodedBytes[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                 & 0xff);
      }

      // The last two bytes hold a big-endian checksum of the decoded data
      int computedChecksum = 0;
      for (int i = 0; i < dataLength; i++) {
         // Rolling hash kept to 16 bits: decoded bytes 1 and 2 give 1 * 31 + 2 = 33, which must be
         // stored as bytes 0x00 and 0x21.
         computedChecksum = computedChecksum * 31 + (decodedData[i] & 0xff) & 0xffff;
      }
      if (computedChecksum != ((encodedBytes[dataLength] & 0xff) << 8 | encodedBytes[dataLength + 1] & 0xff)) {
         // A checksum mismatch yields an empty string instead of the decoded bytes.
         return "";
      }

      try {
         return new String(decodedData, 0, dataLength, "UTF-8");
      } catch (Exception e) {
         // A UTF-8 conversion failure also yields an empty string.
         return "";
      }
   }
   
   // Load settings from RMS
   public static void loadSettings() {
      // A missing or empty record returns before the instance is cleared, so AutoPlayer values and
      // any existing form stay as they are.
      String data = RMS.load(settingsKey);
      
      if(data == null || data.length() == 0) {
         return;
      }
      
      // Split into parts using newline
      String[] parts = split(data, "\n");
      
      // Records with fewer than three parts are ignored, and extra parts are ignored too. Parts
      // are not trimmed, so " 7" fails to parse and becomes -1.
      if(parts.length >= 3) {
         // Part 0: flag
         AutoPlayer.soundEnabled = "1".equals(parts[0]);
         
         // Part 1: max value
         int maxVal;
         try {
            maxVal = Integer.parseInt(parts[1]);
         } catch(Exception e) {
            maxVal = -1;
         }
         AutoPlayer.markerX = maxVal;
         
         // Part 2: min value
         int minVal;
         try {
            minVal = Integer.parseInt(parts[2]);
         } catch(Exception e) {
            minVal = -1;
         }
         AutoPlayer.cursorDI = minVal;
      }
      
      // Reset instance so form is recreated with new values
      instance = null;
   }
   
   // Get singleton instance
   public static LimitForm getInstance() {
      if(instance == null) {
         instance = new LimitForm();
      }
      return instance;
   }
   
   // Handle commands
   @Override
   public void commandAction(Command cmd, Displayable displayable) {
      if(cmd == this.saveCommand) {
         this.saveSettings();
      }
      
      // Return to game screen
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
      // The instance is dropped after either command, so cancelled edits are discarded and the
      // next opening reloads the AutoPlayer values.
      instance = null;
   }
}

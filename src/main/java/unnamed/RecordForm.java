package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Form for editing stored values.
 * First element: checkbox for bannerFlagK
 * Other elements: five numeric text fields for counters
 */
public final class RecordForm extends Form implements CommandListener {
    
   // First element: checkbox (bannerFlagK)
   private final ChoiceGroup flagGroup;
   
   // Remaining elements: five text fields for counters
   private final TextField[] numberFields = new TextField[5];
   
   // Commands
   private final Command saveCommand = new Command(saveCommandLabel, Command.OK, 1);
   private final Command cancelCommand = new Command(cancelCommandLabel, Command.CANCEL, 2);

   private static String title;
   private static String saveCommandLabel;
   private static String cancelCommandLabel;
   private static String flagOption;
   private static String numberFieldLabelPrefix;
   private static String numberFieldLabelSuffix;
   private static String recordKey;
   private static String savedMessage;

   static {
      initStrings();
   }
   
   public RecordForm() {
      super(title);
      
      // Initialize flag group with a checkbox
      this.flagGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[]{flagOption}, null);
      
      // Restore bannerFlagK state
      if(AutoPlayer.bannerFlagK) {
         this.flagGroup.setSelectedIndex(0, true);
      }
      
      // Add flag group to form
      this.append(this.flagGroup);
      
      // Add text fields for the first 5 counters; missing ones show -1
      for(int i = 0; i < 5; i++) {
         int value;
         if(AutoPlayer.counters != null && i < AutoPlayer.counters.length) {
            value = AutoPlayer.counters[i];
         } else {
            value = -1;
         }
         
         TextField field = new TextField(
            numberFieldLabelPrefix + (i + 1) + numberFieldLabelSuffix,
            String.valueOf(value),
            8,
            TextField.NUMERIC
         );
         
         this.numberFields[i] = field;
         this.append(field);
      }
      
      // Add commands
      this.addCommand(this.saveCommand);
      this.addCommand(this.cancelCommand);
      this.setCommandListener(this);
   }
   
   @Override
   public void commandAction(Command cmd, Displayable displayable) {
      if(cmd == this.saveCommand) {
         // Save bannerFlagK from ChoiceGroup
         AutoPlayer.bannerFlagK = this.flagGroup.isSelected(0);
         
         // Ensure counters array is initialized
         if(AutoPlayer.counters == null || AutoPlayer.counters.length < 5) {
            AutoPlayer.counters = new int[5];
         }
         
         // Build data string: "flag;num1;num2;num3;num4;num5"
         StringBuffer buffer = new StringBuffer(AutoPlayer.bannerFlagK ? "1" : "0");
         
         // Parse counters from text fields
         for(int i = 0; i < 5; i++) {
            int value;
            try {
               value = Integer.parseInt(numberFields[i].getString().trim());
            } catch(Exception e) {
               value = -1;
            }
            AutoPlayer.counters[i] = value;
            buffer.append(";").append(value);
         }
         
         RMS.save(recordKey, buffer.toString());
         
         AutoPlayer.sendChatMessage(savedMessage);
      }
      
      // Return to game canvas
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
   }
   
   private static void initStrings() {
      title = decodeString(new byte[]{});
      saveCommandLabel = decodeString(new byte[]{});
      cancelCommandLabel = decodeString(new byte[]{});
      byte[] params = new byte[22];
      params[0] = -29;
      params[1] = 108;
      params[2] = -73;
      params[3] = 91;

      params[5] = -1; params[6] = 61; params[7] = 114; params[8] = -78; 
      params[9] = 102; params[10] = 103; params[11] = -104; params[12] = -48; 
      params[13] = -82; params[14] = -68; params[15] = 30; params[16] = -58; 
      params[17] = -5; params[18] = -44; params[19] = 96; params[20] = 39; 
      flagOption = decodeString(params);
      numberFieldLabelPrefix = decodeString(new byte[]{});
      numberFieldLabelSuffix = decodeString(new byte[]{});
      recordKey = decodeString(new byte[]{});
      savedMessage = decodeString(new byte[]{});
   }
   
   private static String decodeString(byte[] encodedBytes) {
      int dataLength = encodedBytes.length - 2;           // Length of encoded data (excluding checksum)
      byte[] decodedData = new byte[dataLength];          // Array to hold decoded characters
      byte[] key = {};

      // XOR decode
      for(int i = 0; i < dataLength; i++) {
         decodedData[i] = (byte)((encodedBytes[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                 & 0xff);
      }

      // checksum over the decoded data
      int computedChecksum = 0;

      for(int i = 0; i < dataLength; i++) {
         computedChecksum = computedChecksum * 31 + (decodedData[i] & 0xff) & 0xffff;
      }

      // stored checksum: last two bytes, big-endian
      int storedChecksum = ((encodedBytes[dataLength] & 0xff) << 8 | encodedBytes[dataLength + 1] & 0xff);
      if(computedChecksum != storedChecksum) {
         return "";                                 // bad data
      }

      // return decoded string
      try {
         return new String(decodedData, 0, dataLength, "UTF-8");
      } catch(Exception e) {
         return "";                                 // bad string
      }
   }
}

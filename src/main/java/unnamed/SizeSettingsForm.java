/*
 * A form with two numeric fields that edits AutoPlayer.eventIndexEh and eventIndexEi, starting
 * from their current values. Apply parses both fields, and stores them only if both parse. It then
 * sends savedMessage as a chat message and returns to the game canvas. A parse failure shows an
 * error alert and leaves both values unchanged. Any other command returns to the canvas without
 * changing anything.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class SizeSettingsForm extends Form implements CommandListener {

	   private final TextField widthField;
	   private final TextField heightField;
	   private final Command applyCommand;
	   private static String formTitle;
	   private static String widthLabel;
	   private static String heightLabel;
	   private static String applyLabel;
	   private static String cancelLabel;
	   private static String savedMessage;
	   private static String errorTitle;
	   private static String errorMessage;

	   static {
	      initStrings();
	   }

	   public SizeSettingsForm() {
	      super(formTitle);
	      // Up to 10 characters; constraint 2 is TextField.NUMERIC.
	      this.append(this.widthField = new TextField(widthLabel, String.valueOf(AutoPlayer.eventIndexEh), 10, 2));
	      this.append(this.heightField = new TextField(heightLabel, String.valueOf(AutoPlayer.eventIndexEi), 10, 2));
	      // Type 4 is Command.OK; the cancel command's type 7 is Command.EXIT.
	      this.addCommand(this.applyCommand = new Command(applyLabel, 4, 0));
	      this.addCommand(new Command(cancelLabel, 7, 0));
	      this.setCommandListener(this);
	   }

	   public final void show() {
	      Display.getDisplay(GameMidlet.instance).setCurrent(this);
	   }

	   // the last two bytes hold a checksum of the decoded text
	   private static String decode(byte[] data) {
	      int length;
	      byte[] decoded = new byte[length = data.length - 2];
	      byte[] key = new byte[]{};

	      int i;
	      for(i = 0; i < length; ++i) {
	         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
	      }

	      int checksum = 0;

	      for(i = 0; i < length; ++i) {
	         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
	      }

	      int stored = ((data[length] & 255) << 8 | data[length + 1] & 255) & '\uffff';
	      if(stored != (checksum & '\uffff')) {
	         return "";
	      } else {
	         try {
	            return new String(decoded, 0, length, "UTF-8");
	         } catch (Exception e) {
	            return "";
	         }
	      }
	   }

	   public final void commandAction(Command command, Displayable displayable) {
	      if(command == this.applyCommand) {
	         try {
	            // Both fields are parsed before either value is set, so a bad second field leaves
	            // the first value unchanged too.
	            int newEventIndexEh = Integer.parseInt(this.widthField.getString());
	            int newEventIndexEi = Integer.parseInt(this.heightField.getString());
	            AutoPlayer.eventIndexEh = newEventIndexEh;
	            AutoPlayer.eventIndexEi = newEventIndexEi;
	            AutoPlayer.sendChatMessage(savedMessage);
	         } catch (Exception e) {
	            // Returning here skips the switch to the canvas; with the one-argument setCurrent,
	            // the display goes back to this form once the alert is dismissed.
	            Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, errorMessage, null, AlertType.ERROR));
	            return;
	         }
	      }

	      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	   }

	   private static void initStrings() {
	      formTitle = decode(new byte[]{});
	      widthLabel = decode(new byte[]{});
	      heightLabel = decode(new byte[]{});
	      applyLabel = decode(new byte[]{});
	      cancelLabel = decode(new byte[]{});
	      savedMessage = decode(new byte[]{});
	      errorTitle = decode(new byte[]{});
	      errorMessage = decode(new byte[]{});
   }
}

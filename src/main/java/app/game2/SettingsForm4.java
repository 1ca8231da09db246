/*
 * Shows a form with two numeric fields holding AutoPlayer.hudTick and AutoPlayer.activeRequests,
 * and writes both back when Save is chosen. The form is its own command listener: Save parses the
 * fields and, on success, updates AutoPlayer, sends the saveAction chat line and returns to
 * GameCanvas. Cancel returns straight to GameCanvas, and a parse error shows an alert and leaves
 * the form on screen.
 */
package app.game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class SettingsForm4 extends Form implements CommandListener {
    private final TextField widthField;
    private final TextField heightField;
    private final Command saveCommand;
    private static String saveAction;
    private static String cancelLabel;
    private static String errorTitle;
    private static String widthLabel;
    private static String saveLabel;
    private static String formTitle;
    private static String errorMessage;
    private static String heightLabel;

    static {
        initStrings();
    }

    public SettingsForm4() {
        super(formTitle);
        // Constraint 2 is TextField.NUMERIC and 10 is the maximum length, so only integers,
        // possibly negative, can be typed.
        this.widthField = new TextField(widthLabel, String.valueOf(AutoPlayer.hudTick), 10, 2);
        this.append(this.widthField);
        this.heightField = new TextField(heightLabel, String.valueOf(AutoPlayer.activeRequests), 10, 2);
        this.append(this.heightField);
        // Type 4 is OK; the cancel command built below has type 7 (EXIT) and is told apart only by
        // not being saveCommand.
        this.saveCommand = new Command(saveLabel, 4, 0);
        this.addCommand(this.saveCommand);
        this.addCommand(new Command(cancelLabel, 7, 0));
        this.setCommandListener(this);
    }

    public final void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    // The last two bytes of the input hold a checksum of the decoded bytes.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        // The decoded bytes are hashed into 16 bits with multiplier 31 and checked against the
        // last two input bytes read big-endian.
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            try {
                // Both values are parsed before either is assigned, so an empty or overflowing
                // second field leaves both AutoPlayer values unchanged.
                int newHudTick = Integer.parseInt(this.widthField.getString());
                int newActiveRequests = Integer.parseInt(this.heightField.getString());
                AutoPlayer.hudTick = newHudTick;
                AutoPlayer.activeRequests = newActiveRequests;
                AutoPlayer.sendChat(saveAction);
            }
            catch (Exception e) {
                Alert alert = new Alert(errorTitle, errorMessage, null, AlertType.ERROR);
                // The alert shows with no next screen, so MIDP returns to this form after it
                // closes and the user can correct the input.
                Display.getDisplay(GameMidlet.instance).setCurrent(alert);
                return;
            }
        }
        // Reached after a successful save and after any command other than Save.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    private static void initStrings() {
        formTitle = decodeString(new byte[]{});
        widthLabel = decodeString(new byte[]{});
        heightLabel = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        saveAction = decodeString(new byte[]{});
        errorTitle = decodeString(new byte[]{});
        errorMessage = decodeString(new byte[]{});
    }
}

/*
 * Edits AutoPlayer.mapIdMin and mapIdMax in two numeric fields. The fields are filled once, when
 * the shared instance is built, so reopening it shows the values from that moment and not later
 * changes. OK parses both fields before assigning either. If either fails, both bounds stay as
 * they were and an error alert is shown. On success it sends saveKey through
 * AutoPlayer.sendMessage and returns to the game canvas, and cancel returns there directly.
 */
package app.game;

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
    private final Command okCommand;
    private static String settingsTitle;
    private static String widthLabel;
    private static String heightLabel;
    private static String okLabel;
    private static String cancelLabel;
    private static String saveKey;
    private static String errorTitle;
    private static String errorMessage;

    /**
     * Created lazily by getInstance; show only displays it and never refreshes the fields.
     */
    private static SizeSettingsForm instance;

    public static SizeSettingsForm getInstance() {
        if (instance == null) {
            instance = new SizeSettingsForm();
        }
        return instance;
    }

    public SizeSettingsForm() {
        super(settingsTitle);
        // Each field allows 10 characters with constraint 2 (TextField.NUMERIC), which permits a
        // leading minus sign.
        this.append(this.widthField = new TextField(widthLabel, String.valueOf(AutoPlayer.mapIdMin), 10, 2));
        this.append(this.heightField = new TextField(heightLabel, String.valueOf(AutoPlayer.mapIdMax), 10, 2));
        // OK is type 4 (Command.OK); cancel is type 7 (Command.EXIT) and is not kept in a field,
        // so every other command is handled as cancel.
        this.addCommand(this.okCommand = new Command(okLabel, 4, 0));
        this.addCommand(new Command(cancelLabel, 7, 0));
        this.setCommandListener(this);
    }

    public final void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        // The guard returns before allocating when fewer than two bytes are given or the key is
        // empty.
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] decoded = new byte[length];

        for (int index = 0; index < length; ++index) {
            // Each output byte is the input byte XORed with index*13 and one key byte, minus a
            // second key byte, taken mod 256.
            decoded[index] = (byte) ((255 & encoded[index] ^ 255 & index * 13 ^ 255 & key[7 * index + 3 & 15]) - (255 & key[15 & index]) & 255);
        }

        int checksum = 0;

        for (int index = 0; index < length; ++index) {
            // The rolling hash multiplies by 31 and keeps 16 bits; it must equal the last two
            // input bytes read big-endian.
            checksum = checksum * 31 + (255 & decoded[index]) & '\uffff';
        }

        if (checksum != ((255 & encoded[length]) << 8 | 255 & encoded[length + 1])) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            try {
                // Both values are parsed before either is stored, so one bad field changes
                // nothing. An empty field or a number past the int range, e.g. "9999999999",
                // throws and leads to the alert.
                int newMapIdMin = Integer.parseInt(this.widthField.getString());
                int newMapIdMax = Integer.parseInt(this.heightField.getString());
                AutoPlayer.mapIdMin = newMapIdMin;
                AutoPlayer.mapIdMax = newMapIdMax;
                AutoPlayer.sendMessage(saveKey);
            } catch (Exception e) {
                // Showing an Alert alone returns to this form when it is dismissed, so the user
                // can correct the values.
                Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, errorMessage, null, AlertType.ERROR));
                return;
            }
        }

        // Reached after a successful OK and for any other command.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    /**
     * Runs from the static block, before getInstance can call the constructor that reads
     * settingsTitle and the labels.
     */
    private static void initStrings() {
        settingsTitle = decodeString(new byte[]{});
        widthLabel = decodeString(new byte[]{});
        heightLabel = decodeString(new byte[]{});
        okLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        saveKey = decodeString(new byte[]{});
        errorTitle = decodeString(new byte[]{});
        errorMessage = decodeString(new byte[]{});
    }

    static {
        initStrings();
    }
}

/*
 * Builds a settings form filled from the static fields of GameSettings and writes the edits back
 * when the user saves. The form has two single-item checkboxes, three free-text fields and four
 * numeric fields. The constructor reads GameSettings only once, so the form shows the values from
 * the moment it was built. On the save command, commandAction copies every control back into
 * GameSettings, substitutes fixed defaults for numbers that do not parse, persists with
 * GameSettings.save() and sends a message through AutoPlayer. Both commands then return the
 * display to GameCanvas.instance.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class ConnectionForm extends Form implements CommandListener {
    private final TextField extraField;
    private final TextField firstNumberField;
    private final TextField fourthNumberField;
    private final TextField hostField;
    private final ChoiceGroup optionGroup;
    private final TextField pathField;
    private final ChoiceGroup secondOptionGroup;
    private final TextField secondNumberField;
    private final TextField thirdNumberField;
    private static String title;
    private static String saveLabel;
    private static String cancelLabel;
    private static String optionsLabel;
    private static String hostLabel;
    private static String pathLabel;
    private static String firstNumberLabel;
    private static String secondNumberLabel;
    private static String thirdNumberLabel;
    private static String fourthNumberLabel;
    private static String optionsTextLabel;
    private static String extraLabel;
    private static String savedMessage;
    /**
     * The static initializer assigns saveLabel and cancelLabel before any instance exists, so
     * these field initializers read the final labels; type 4 is Command.OK and type 3 is
     * Command.CANCEL.
     */
    private final Command saveCommand = new Command(saveLabel, 4, 1);
    private final Command cancelCommand = new Command(cancelLabel, 3, 2);

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] bArr) {
        // The last two input bytes are a big-endian 16-bit check value and are not part of the
        // decoded text.
        int length = bArr.length - 2;
        byte[] bArr3 = {};
        if (bArr.length < 2 || bArr3.length == 0) return "";
        byte[] bArr2 = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte is recovered by XOR-ing with i*13 and with one key byte, then subtracting
            // another key byte; the indices masked by 15 cycle through a 16-byte key.
            bArr2[i] = (byte) ((((bArr[i] & 255) ^ ((i * 13) & 255)) ^ (bArr3[((i * 7) + 3) & 15] & 255)) - (bArr3[i & 15] & 255));
        }
        int i2 = 0;
        for (int i3 = 0; i3 < length; i3++) {
            // A rolling hash is kept to 16 bits: h = (h*31 + b) mod 65536, so the single byte 65
            // gives h = 65.
            i2 = (((i2 * 31) + (bArr2[i3] & 255)) & 65535) >>> 0;
        }
        // A mismatch with the trailing pair rejects the whole string rather than returning partly
        // decoded text.
        if (i2 != (((bArr[length] & 255) << 8) | (bArr[length + 1] & 255))) {
            return "";
        }
        try {
            return new String(bArr2, 0, length, "UTF-8");
        } catch (Exception unused) {
            return "";
        }
    }

    static {
        title = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        optionsLabel = decodeString(new byte[]{});
        hostLabel = decodeString(new byte[]{});
        pathLabel = decodeString(new byte[]{});
        firstNumberLabel = decodeString(new byte[]{});
        secondNumberLabel = decodeString(new byte[]{});
        thirdNumberLabel = decodeString(new byte[]{});
        fourthNumberLabel = decodeString(new byte[]{126, -81, -101, 40, 44, -79, -57, 110, -71, 72, 107, 27, 119, 0, 85, 1, -97, -34, 0});
        optionsTextLabel = decodeString(new byte[]{112, -94, -102, -103, 66, 51, 25, 119, -51, -68, 57, 109, 106, 10, 42, -44, 83, 0, 54, 77, 49, 21, 10, 84, -46, -125, -23, -63, -8, -87, 22, -112, 35, 35, 1});
        extraLabel = decodeString(new byte[]{});
        savedMessage = decodeString(new byte[]{});
    }

    /**
     * Trims the text before parsing; any exception, including one from empty text, yields the
     * caller's fallback, so " 7 " gives 7 and "" gives i.
     */
    private static int parseIntField(TextField textField, int i) {
        try {
            return Integer.parseInt(textField.getString().trim());
        } catch (Exception unused) {
            return i;
        }
    }

    public ConnectionForm() {
        super(title);
        // Choice type 2 is MULTIPLE, so the single item works as an independent checkbox that is
        // ticked only when tutorialDone is true.
        ChoiceGroup choiceGroup = new ChoiceGroup("", 2, new String[]{optionsLabel}, null);
        this.optionGroup = choiceGroup;
        if (GameSettings.tutorialDone) {
            choiceGroup.setSelectedIndex(0, true);
        }
        append(choiceGroup);
        // A null setting is shown as empty text; initial text longer than the 32-character maximum
        // makes the TextField constructor throw IllegalArgumentException.
        TextField textField = new TextField(hostLabel, nullToEmpty(GameSettings.playerName), 32, 0);
        this.hostField = textField;
        append(textField);
        TextField textField2 = new TextField(pathLabel, nullToEmpty(GameSettings.selectedIds), 200, 0);
        this.pathField = textField2;
        append(textField2);
        // Constraint 2 is NUMERIC and the maximum is 3 characters, so only values from -99 to 999
        // fit without the constructor throwing.
        TextField textField3 = new TextField(firstNumberLabel, String.valueOf(GameSettings.bestScore), 3, 2);
        this.firstNumberField = textField3;
        append(textField3);
        TextField textField4 = new TextField(secondNumberLabel, String.valueOf(GameSettings.lastLevel), 3, 2);
        this.secondNumberField = textField4;
        append(textField4);
        TextField textField5 = new TextField(thirdNumberLabel, String.valueOf(GameSettings.difficulty), 5, 2);
        this.thirdNumberField = textField5;
        append(textField5);
        TextField textField6 = new TextField(fourthNumberLabel, String.valueOf(GameSettings.saveVersion), 5, 2);
        this.fourthNumberField = textField6;
        append(textField6);
        ChoiceGroup choiceGroup2 = new ChoiceGroup("", 2, new String[]{optionsTextLabel}, null);
        this.secondOptionGroup = choiceGroup2;
        if (GameSettings.soundEnabled) {
            choiceGroup2.setSelectedIndex(0, true);
        }
        append(choiceGroup2);
        TextField textField7 = new TextField(extraLabel, nullToEmpty(GameSettings.savedIds), 200, 0);
        this.extraField = textField7;
        append(textField7);
        addCommand(this.saveCommand);
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            // Booleans and trimmed strings are copied first, then the numbers, and save() runs
            // last, so the persisted state contains every edit.
            GameSettings.tutorialDone = this.optionGroup.isSelected(0);
            GameSettings.soundEnabled = this.secondOptionGroup.isSelected(0);
            GameSettings.playerName = this.hostField.getString().trim();
            GameSettings.selectedIds = this.pathField.getString().trim();
            GameSettings.savedIds = this.extraField.getString().trim();
            GameSettings.bestScore = parseIntField(this.firstNumberField, 0);
            GameSettings.lastLevel = parseIntField(this.secondNumberField, 0);
            // Text that is empty or unparseable falls back to 22 here and to 1 for saveVersion,
            // while the first two numbers fall back to 0.
            GameSettings.difficulty = parseIntField(this.thirdNumberField, 22);
            GameSettings.saveVersion = parseIntField(this.fourthNumberField, 1);
            GameSettings.save();
            AutoPlayer.sendMessage(savedMessage);
        }
        // Runs for both commands, so cancelling leaves GameSettings unchanged and only leaves the
        // form.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
}

/*
 * Settings form that spans SettingsStore and SettingsStore2: a five-item multiple-selection group,
 * a route number, a route id list shown comma-separated, a note and a delay field. The constructor
 * copies the current values into the controls. The fifth checkbox reflects whether
 * SettingsStore.saveVersion is positive, and the delay field shows that value, or 30 when it is
 * not positive. On save, commandAction checks in order (number parse, list parse, then
 * SettingsStore2.saveRoute) and stops with a chat message at the first failure, before
 * SettingsStore is touched; only after all three pass are the flags and delay written and
 * SettingsStore.save() called.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class FilterForm extends Form implements CommandListener {
    private Command backCommand;
    private TextField delayField;
    private ChoiceGroup optionGroup;
    private TextField listField;
    private TextField numberField;
    private Command saveCommand;
    private static String title;
    private static String optionGroupLabel;
    private static String option1Label;
    private static String option2Label;
    private static String option3Label;
    private static String option4Label;
    private static String option5Label;
    private static String numberLabel;
    private static String listLabel;
    private static String noteText;
    private static String delayLabel;
    private static String saveLabel;
    private static String backLabel;
    private static String badNumberMessage;
    private static String badListMessage;
    private static String savedMessage;

    /**
     * Null or empty input gives "-1"; otherwise the values are joined with commas, so {3, 7}
     * becomes "3,7".
     */
    private static String joinInts(int[] iArr) {
        if (iArr == null || iArr.length == 0) {
            return "-1";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < iArr.length; i++) {
            if (i > 0) {
                stringBuffer.append(",");
            }
            stringBuffer.append(iArr[i]);
        }
        return stringBuffer.toString();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] bArr) {
        // The two trailing bytes are excluded from the output length because they carry the 16-bit
        // check value compared below.
        int length = bArr.length - 2;
        byte[] bArr2 = new byte[length];
        byte[] bArr3 = {};
        for (int i = 0; i < length; i++) {
            bArr2[i] = (byte) ((((bArr[i] & 255) ^ ((i * 13) & 255)) ^ (bArr3[((i * 7) + 3) & 15] & 255)) - (bArr3[i & 15] & 255));
        }
        int i2 = 0;
        for (int i3 = 0; i3 < length; i3++) {
            // The same 16-bit hash, h = (h*31 + b) mod 65536, is computed over the decoded bytes.
            i2 = (((i2 * 31) + (bArr2[i3] & 255)) & 65535) >>> 0;
        }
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
        optionGroupLabel = decodeString(new byte[]{});
        option1Label = decodeString(new byte[]{});
        option2Label = decodeString(new byte[]{});
        option3Label = decodeString(new byte[]{});
        option4Label = decodeString(new byte[]{});
        option5Label = decodeString(new byte[]{});
        numberLabel = decodeString(new byte[]{});
        listLabel = decodeString(new byte[]{});
        noteText = decodeString(new byte[]{});
        delayLabel = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        backLabel = decodeString(new byte[]{});
        badNumberMessage = decodeString(new byte[]{});
        badListMessage = decodeString(new byte[]{});
        savedMessage = decodeString(new byte[]{});
    }

    public FilterForm() {
        super(title);
        // Choice type 2 is MULTIPLE, so each of the five items is toggled independently.
        ChoiceGroup choiceGroup = new ChoiceGroup(optionGroupLabel, 2, new String[]{option1Label, option2Label, option3Label, option4Label, option5Label}, null);
        this.optionGroup = choiceGroup;
        append(choiceGroup);
        // On a MULTIPLE group each setSelectedIndex call sets one item without clearing the
        // others, so the order of these calls does not matter.
        this.optionGroup.setSelectedIndex(0, SettingsStore2.enabled);
        this.optionGroup.setSelectedIndex(1, SettingsStore.firstRun);
        this.optionGroup.setSelectedIndex(2, SettingsStore.soundEnabled);
        this.optionGroup.setSelectedIndex(3, SettingsStore.vibrateEnabled);
        // The fifth item represents the delay feature and is ticked whenever saveVersion is above
        // zero.
        this.optionGroup.setSelectedIndex(4, SettingsStore.saveVersion > 0);
        // Numeric field of up to 9 characters holding SettingsStore2.routeId.
        TextField textField = new TextField(numberLabel, String.valueOf(SettingsStore2.routeId), 9, 2);
        this.numberField = textField;
        append(textField);
        // Free text of up to 40 characters; joined ids longer than that make the constructor throw
        // IllegalArgumentException.
        TextField textField2 = new TextField(listLabel, joinInts(SettingsStore2.routeIds), 40, 0);
        this.listField = textField2;
        append(textField2);
        // Appending a plain String adds it to the form as a read-only StringItem.
        append(noteText);
        // Shows 30 when the delay is disabled, the same default that commandAction applies to
        // invalid input.
        TextField textField3 = new TextField(delayLabel, String.valueOf(SettingsStore.saveVersion > 0 ? SettingsStore.saveVersion : 30), 3, 2);
        this.delayField = textField3;
        append(textField3);
        // Type 4 is Command.OK; the back command below uses type 7, Command.EXIT.
        Command command = new Command(saveLabel, 4, 0);
        this.saveCommand = command;
        addCommand(command);
        Command command2 = new Command(backLabel, 7, 0);
        this.backCommand = command2;
        addCommand(command2);
        setCommandListener(this);
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            int parseInt;
            try {
                // The route number is parsed before anything is written, so a bad value leaves
                // both stores unchanged and keeps the form open.
                parseInt = Integer.parseInt(this.numberField.getString().trim());
            } catch (Exception unused) {
                AutoPlayer.sendChat(badNumberMessage);
                return;
            }
            int[] parseRouteIds;
            try {
                parseRouteIds = SettingsStore2.parseRouteIds(this.listField.getString());
            } catch (Exception unused2) {
                AutoPlayer.sendChat(badListMessage);
                return;
            }
            // A false result from saveRoute is also reported with badNumberMessage; the first
            // checkbox is passed to it rather than written here.
            if (!SettingsStore2.saveRoute(parseInt, parseRouteIds, this.optionGroup.isSelected(0))) {
                AutoPlayer.sendChat(badNumberMessage);
                return;
            }
            SettingsStore.firstRun = this.optionGroup.isSelected(1);
            SettingsStore.soundEnabled = this.optionGroup.isSelected(2);
            SettingsStore.vibrateEnabled = this.optionGroup.isSelected(3);
            // An unticked fifth box disables the delay by storing 0; a ticked box accepts 1 to
            // 100, so "45" stores 45 while "150", "0" or blank text stores 30.
            if (!this.optionGroup.isSelected(4)) {
                SettingsStore.saveVersion = 0;
            } else {
                try {
                    int parseInt2 = Integer.parseInt(this.delayField.getString().trim());
                    if (parseInt2 <= 0 || parseInt2 > 100) {
                        SettingsStore.saveVersion = 30;
                    } else {
                        SettingsStore.saveVersion = parseInt2;
                    }
                } catch (Exception unused3) {
                    SettingsStore.saveVersion = 30;
                }
            }
            SettingsStore.save();
            AutoPlayer.sendChat(savedMessage);
            // The form closes only on a successful save; each failure path above returns while it
            // is still on screen.
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            return;
        }
        // Leaves without writing any of the controls back to the settings.
        if (command == this.backCommand) {
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        }
    }
}

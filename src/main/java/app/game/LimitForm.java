/*
 * Lazily created singleton form that edits AutoPlayer's schedule: an enable checkbox plus start
 * and end hour and minute fields. A negative hour means unset; formatValue shows it as an empty
 * field, and parseField turns an empty field back into -1. On OK, commandAction writes the values
 * into AutoPlayer's static fields, persists the four numbers through RMS.save as a
 * semicolon-joined string under storeKey, and sends a summary message. Both commands return to
 * GameCanvas.instance. Because getInstance reuses one object, the fields are filled from
 * AutoPlayer only when that object is first built.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class LimitForm extends Form implements CommandListener {
    private final Command cancelCommand;
    private final ChoiceGroup choiceGroup;
    private static LimitForm instance;
    private final TextField dsField;
    private final TextField dtField;
    private final TextField duField;
    private final TextField dvField;
    private static String okLabel;
    private static String cancelLabel;
    private static String choiceLabel;
    private static String dsLabel;
    private static String dtLabel;
    private static String duLabel;
    private static String dvLabel;
    private static String title;
    private static String storeKey;
    private static String savedPrefix;
    private static String summaryOn;
    private static String rangeSeparator;
    private static String summaryOff;
    private final Command okCommand = new Command(okLabel, 4, 1);

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] bArr) {
        int length = bArr.length - 2;
        byte[] bArr3 = {};
        if (bArr.length < 2 || bArr3.length == 0) return "";
        byte[] bArr2 = new byte[length];
        for (int i = 0; i < length; i++) {
            bArr2[i] = (byte) ((((bArr[i] & 255) ^ ((i * 13) & 255)) ^ (bArr3[((i * 7) + 3) & 15] & 255)) - (bArr3[i & 15] & 255));
        }
        int i2 = 0;
        for (int i3 = 0; i3 < length; i3++) {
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
        okLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        choiceLabel = decodeString(new byte[]{});
        dsLabel = decodeString(new byte[]{});
        dtLabel = decodeString(new byte[]{});
        duLabel = decodeString(new byte[]{});
        dvLabel = decodeString(new byte[]{});
        storeKey = decodeString(new byte[]{});
        savedPrefix = decodeString(new byte[]{});
        summaryOn = decodeString(new byte[]{});
        rangeSeparator = decodeString(new byte[]{});
        summaryOff = decodeString(new byte[]{});
    }

    /**
     * Private so that callers go through getInstance and share one form.
     */
    private LimitForm() {
        super(title);
        // Type 3 is Command.CANCEL, with priority 2 so that it ranks after the OK command.
        this.cancelCommand = new Command(cancelLabel, 3, 2);
        ChoiceGroup choiceGroup = new ChoiceGroup("", 2, new String[]{choiceLabel}, null);
        this.choiceGroup = choiceGroup;
        if (AutoPlayer.scheduleEnabled) {
            choiceGroup.setSelectedIndex(0, true);
        }
        append(choiceGroup);
        // Hours pass through formatValue, so an unset -1 appears blank, while minutes are shown
        // exactly as stored.
        TextField textField = new TextField(dsLabel, formatValue(AutoPlayer.startHour), 3, 2);
        this.dsField = textField;
        append(textField);
        TextField textField2 = new TextField(dtLabel, String.valueOf(AutoPlayer.startMinute), 3, 2);
        this.dtField = textField2;
        append(textField2);
        TextField textField3 = new TextField(duLabel, formatValue(AutoPlayer.endHour), 3, 2);
        this.duField = textField3;
        append(textField3);
        TextField textField4 = new TextField(dvLabel, String.valueOf(AutoPlayer.endMinute), 3, 2);
        this.dvField = textField4;
        append(textField4);
        addCommand(this.okCommand);
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // Hours keep -1 for blank input, but minutes are clamped to at least 0, so a blank
            // minute field (parseField gives -1) is saved as 0.
            AutoPlayer.startHour = parseField(this.dsField, -1);
            AutoPlayer.startMinute = Math.max(0, parseField(this.dtField, 0));
            AutoPlayer.endHour = parseField(this.duField, -1);
            AutoPlayer.endMinute = Math.max(0, parseField(this.dvField, 0));
            AutoPlayer.scheduleEnabled = this.choiceGroup.isSelected(0);
            // Stored as "startHour;startMinute;endHour;endMinute", for example "8;30;-1;0".
            RMS.save(storeKey, AutoPlayer.startHour + ";" + AutoPlayer.startMinute + ";" + AutoPlayer.endHour + ";" + AutoPlayer.endMinute);
            // When the schedule is enabled, the message holds summaryOn, the times, rangeSeparator
            // and a closing ")"; otherwise it holds only summaryOff after savedPrefix.
            AutoPlayer.sendMessage(savedPrefix + (AutoPlayer.scheduleEnabled ? summaryOn + AutoPlayer.startHour + "" + AutoPlayer.startMinute + rangeSeparator + AutoPlayer.endHour + "" + AutoPlayer.endMinute + ")" : summaryOff));
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    /**
     * Blank text always returns -1 whatever the fallback is, and only text that fails to parse
     * returns i, so a blank minute and an invalid minute end up different.
     */
    private static int parseField(TextField textField, int i) {
        try {
            String trim = textField.getString().trim();
            if (trim.length() == 0) {
                return -1;
            }
            return Integer.parseInt(trim);
        } catch (Exception unused) {
            return i;
        }
    }

    /**
     * Creates the form on the first call and returns that same object afterwards, including any
     * unsaved text left in its fields.
     */
    public static LimitForm getInstance() {
        if (instance == null) {
            instance = new LimitForm();
        }
        return instance;
    }

    /**
     * Negative values become empty text so that an unset hour shows a blank field instead of "-1".
     */
    private static String formatValue(int i) {
        return i >= 0 ? String.valueOf(i) : "";
    }
}

/*
 * A settings form edits an on/off flag and two integers held in static AutoPlayer fields, and
 * stores them in RMS as three newline-separated lines. getInstance builds the form lazily from the
 * current AutoPlayer values. OK copies the widgets back, writes the record, resets actionDay and
 * posts a message. Either command then returns the display to GameCanvas and drops the cached
 * form. loadSettings reads the same record back through split. The labels and storage key are
 * decoded once in the static block, before any instance field initializer uses them.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class LimitsForm2 extends Form
implements CommandListener {
    /**
     * Cached form; cleared after any command, and after loadSettings reads a non-empty record, so
     * the next getInstance rebuilds it from current values.
     */
    private static LimitsForm2 instance;

    /**
     * Type 2 is MULTIPLE, so the single entry acts as a checkbox whose index 0 holds the enabled
     * flag.
     */
    private final ChoiceGroup enabledChoice =
            new ChoiceGroup("", 2, new String[]{
        enabledOptionLabel
    }, null);
    private final TextField minField;
    private final TextField maxField;
    /**
     * Type 4 is OK and type 3 is CANCEL; the lower priority number ranks OK first.
     */
    private final Command okCommand = new Command(okCommandLabel, 4, 1);
    private final Command cancelCommand = new Command(cancelCommandLabel, 3, 2);

    static {
        // Class initialization finishes before any constructor runs, so the instance field
        // initializers above already see decoded labels.
        initStrings();
    }

    /**
     * A field that is empty, non-numeric or too large for an int stores -1 instead of throwing.
     * Enabled with 7 and 30 is written as "1\n7\n30", which loadSettings splits back into three
     * parts.
     */
    private void saveSettings() {
        AutoPlayer.actionEnabled = this.enabledChoice.isSelected(0);
        try {
            AutoPlayer.actionHour = Integer.parseInt(this.minField.getString().trim());
        } catch (Exception e) {
            AutoPlayer.actionHour = -1;
        }
        try {
            AutoPlayer.actionMinuteB = Integer.parseInt(this.maxField.getString().trim());
        } catch (Exception e) {
            AutoPlayer.actionMinuteB = -1;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(AutoPlayer.actionEnabled ? "1" : "0");
        sb.append("\n");
        sb.append(AutoPlayer.actionHour);
        sb.append("\n");
        sb.append(AutoPlayer.actionMinuteB);
        RMS.save(storageKey, sb.toString());
        // Set to -1 on every save, whatever the new values are.
        AutoPlayer.actionDay = -1;
        AutoPlayer.sendMessage(savedMessage);
    }

    /**
     * Splits on each occurrence of delim and keeps empty pieces between adjacent delimiters, but
     * drops a trailing empty piece: "1\n\n5\n" gives "1", "", "5", because the final pos equals
     * the length.
     */
    private static String[] split(String text, String delim) {
        int pos = 0;
        SyncVector items = new SyncVector();
        do {
            int idx = text.indexOf(delim, pos);
            if (idx == -1) break;
            items.addElement(text.substring(pos, idx));
            pos = idx + delim.length();
        } while (true);
        if (pos < text.length()) {
            items.addElement(text.substring(pos));
        }
        String[] result = new String[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            result[i] = (String) items.elementAt(i);
        }
        return result;
    }

    /**
     * Each label comes from its own byte table, and all are assigned before any form is built.
     */
    private static void initStrings() {
        byte[] data0 = new byte[]{};
        settingsTitle = LimitsForm2.decodeString(data0);
        byte[] data1 = new byte[]{};
        okCommandLabel = LimitsForm2.decodeString(data1);
        byte[] data2 = new byte[]{};
        cancelCommandLabel = LimitsForm2.decodeString(data2);
        byte[] data3 = new byte[]{};
        enabledOptionLabel = LimitsForm2.decodeString(data3);
        byte[] data4 = new byte[]{};
        minFieldLabel = LimitsForm2.decodeString(data4);
        byte[] data5 = new byte[]{};
        maxFieldLabel = LimitsForm2.decodeString(data5);
        byte[] data6 = new byte[]{};
        storageKey = LimitsForm2.decodeString(data6);
        byte[] data7 = new byte[]{};
        savedMessage = LimitsForm2.decodeString(data7);
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] bytes) {
        int i;
        int len = bytes.length - 2;
        byte[] key = {};
        // Too short to hold the checksum, or no key to index into; either case returns before the
        // loop.
        if (bytes.length < 2 || key.length == 0) return "";
        byte[] data = new byte[len];
        for (i = 0; i < len; ++i) {
            int keyByte1 = key[i * 7 + 3 & 0xF] & 255;
            int state = key[i & 0xF] & 255;
            data[i] = (byte)((((bytes[i] & 255) ^ (i * 13 & 255) ^ keyByte1) - state) & 255);
        }
        int checksum = 0;
        for (i = 0; i < len; ++i) {
            // (h << 5) - h is 31*h, kept to 16 bits; for data bytes 1 and 2 the result is 1, then
            // 31+2 = 33.
            checksum = ((checksum << 5) - checksum + (data[i] & 255)) & 65535;
        }
        int received = ((bytes[len] & 255) << 8) | (bytes[len + 1] & 255);
        if (checksum != received) {
            return "";
        }
        try {
            return new String(data, 0, len, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * A missing or empty record leaves both the AutoPlayer values and the cached form untouched. A
     * record with fewer than three lines keeps the old values but still discards the form.
     */
    public static void loadSettings() {
        String data = RMS.loadString(storageKey);
        if (data != null && data.length() != 0) {
            String[] parts = split(data, "\n");
            if (parts.length >= 3) {
                AutoPlayer.actionEnabled = "1".equals(parts[0]);
                try {
                    AutoPlayer.actionHour = Integer.parseInt(parts[1]);
                } catch (Exception e) {
                    AutoPlayer.actionHour = -1;
                }
                try {
                    AutoPlayer.actionMinuteB = Integer.parseInt(parts[2]);
                } catch (Exception e) {
                    AutoPlayer.actionMinuteB = -1;
                }
            }
            instance = null;
        }
    }

    private LimitsForm2() {
        super(settingsTitle);
        if (AutoPlayer.actionEnabled) {
            this.enabledChoice.setSelectedIndex(0, true);
        }
        this.append(this.enabledChoice);
        // Negative values, such as the -1 a failed parse stores, are shown as "0". Constraint 2 is
        // NUMERIC, and the size limit of 3 allows at most three characters.
        this.minField = new TextField(minFieldLabel, AutoPlayer.actionHour >= 0 ? String.valueOf(AutoPlayer.actionHour) : "0", 3, 2);
        this.append(this.minField);
        this.maxField = new TextField(maxFieldLabel, AutoPlayer.actionMinuteB >= 0 ? String.valueOf(AutoPlayer.actionMinuteB) : "0", 3, 2);
        this.append(this.maxField);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    public static LimitsForm2 getInstance() {
        if (instance == null) {
            instance = new LimitsForm2();
        }
        return instance;
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Only OK saves; any other command just leaves the form.
        if (command == this.okCommand) {
            this.saveSettings();
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        // Reopening then builds a fresh form instead of showing unsaved edits.
        instance = null;
    }

    /**
     * These statics have no initializers, so the values assigned in the static block above stay in
     * place.
     */
    private static String settingsTitle;
    private static String okCommandLabel;
    private static String cancelCommandLabel;
    private static String enabledOptionLabel;
    private static String minFieldLabel;
    private static String maxFieldLabel;
    private static String storageKey;
    private static String savedMessage;
}

/*
 * A form edits a flag and five integers held in AutoPlayer.moveToTargetEnabled and
 * AutoPlayer.intScratch, and stores them as one semicolon-separated RMS record. No instance is
 * cached. Each construction reads the current values, and Save parses every field, writes the
 * record and posts a message before the display returns to GameCanvas. Labels come from the static
 * block at the bottom, which runs before any constructor.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class NumbersForm extends Form
implements CommandListener {
    private final ChoiceGroup enabledChoice;
    /**
     * Fixed at five entries; the loops below and the saved record assume exactly five.
     */
    private final TextField[] numberFields = new TextField[5];
    private final Command saveCommand;
    private final Command cancelCommand;

    public NumbersForm() {
        super(numbersTitle);
        // MULTIPLE type (2), so index 0 works as a checkbox for moveToTargetEnabled.
        this.enabledChoice =
                new ChoiceGroup("", 2,
                new String[]{
            enabledOptionLabel
                }, null);
        // OK (4) at priority 1 and CANCEL (3) at priority 2.
        this.saveCommand = new Command(saveCommandLabel, 4, 1);
        this.cancelCommand =
                new Command(cancelCommandLabel, 3, 2);
        if (AutoPlayer.moveToTargetEnabled) {
            this.enabledChoice.setSelectedIndex(0, true);
        }
        this.append(this.enabledChoice);
        // A slot beyond intScratch's length, or every slot when the array is null, shows -1.
        for (int i = 0; i < 5; ++i) {
            int value = -1;
            if (AutoPlayer.intScratch != null && i < AutoPlayer.intScratch.length) {
                value = AutoPlayer.intScratch[i];
            }
            // The label is the prefix, the 1-based index and the suffix. The field holds 8
            // characters under NUMERIC (2), which also permits a minus sign, so -1 can be shown
            // and edited.
            this.numberFields[i] = new TextField(new StringBuilder().append(fieldLabelPrefix).append(i + 1).append(fieldLabelSuffix).toString(), String.valueOf(value), 8, 2);
            this.append(this.numberFields[i]);
        }
        this.addCommand(this.saveCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Any command other than Save returns to the canvas without changing anything.
        if (command == this.saveCommand) {
            AutoPlayer.moveToTargetEnabled = this.enabledChoice.isSelected(0);
            // A null or short array is replaced by a new five-element one. A longer array is kept,
            // and only its first five entries are overwritten.
            if (AutoPlayer.intScratch == null || AutoPlayer.intScratch.length < 5) {
                AutoPlayer.intScratch = new int[5];
            }
            StringBuffer sB = new StringBuffer(AutoPlayer.moveToTargetEnabled ? "1" : "0");
            for (int i = 0; i < 5; ++i) {
                try {
                    // Empty, non-numeric or overflowing text stores -1.
                    AutoPlayer.intScratch[i] = Integer.parseInt(this.numberFields[i].getString().trim());
                }
                catch (Exception e) {
                    AutoPlayer.intScratch[i] = -1;
                }
                // Enabled with 3, 0, 12, -1, 7 produces "1;3;0;12;-1;7": a flag and then five
                // values, each after a semicolon.
                sB.append(";").append(AutoPlayer.intScratch[i]);
            }
            RMS.save(storageKey, sB.toString());
            AutoPlayer.sendMessage(savedMessage);
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    /**
     * Decodes every label and the storage key once, when the class is initialized.
     */
    private static void initStrings() {
        byte[] data0 = new byte[]{};
        numbersTitle = NumbersForm.decodeString(data0);
        byte[] data1 = new byte[]{};
        saveCommandLabel = NumbersForm.decodeString(data1);
        byte[] data2 = new byte[]{};
        cancelCommandLabel = NumbersForm.decodeString(data2);
        byte[] data3 = new byte[22];
        data3[0] = (byte) 227;
        data3[1] = (byte) 108;
        data3[2] = (byte) 183;
        data3[3] = (byte) 91;
        data3[5] = (byte) 255;
        data3[6] = (byte) 61;
        data3[7] = (byte) 114;
        data3[8] = (byte) 178;
        data3[9] = (byte) 102;
        data3[10] = (byte) 103;
        data3[11] = (byte) 152;
        data3[12] = (byte) 208;
        data3[13] = (byte) 174;
        data3[14] = (byte) 188;
        data3[15] = (byte) 30;
        data3[16] = (byte) 198;
        data3[17] = (byte) 251;
        data3[18] = (byte) 212;
        data3[19] = (byte) 96;
        data3[20] = (byte) 39;
        enabledOptionLabel = NumbersForm.decodeString(data3);
        byte[] data4 = new byte[]{};
        fieldLabelPrefix = NumbersForm.decodeString(data4);
        byte[] data5 = new byte[]{};
        fieldLabelSuffix = NumbersForm.decodeString(data5);
        byte[] data6 = new byte[]{};
        storageKey = NumbersForm.decodeString(data6);
        byte[] data7 = new byte[]{};
        savedMessage = NumbersForm.decodeString(data7);
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] bytes) {
        int len = bytes.length - 2;
        byte[] key = {};
        // Returns before any key byte is indexed when there is no key or no room for the checksum.
        if (bytes.length < 2 || key.length == 0) return "";
        byte[] data = new byte[len];
        for (int i = 0; i < len; ++i) {
            int xorKey = key[i * 7 + 3 & 0xF] & 255;
            int ks = key[i & 0xF] & 255;
            data[i] = (byte)((((bytes[i] & 255) ^ (i * 13 & 255) ^ xorKey) - ks) & 255);
        }
        int checksum = 0;
        for (int i2 = 0; i2 < len; ++i2) {
            // h*31 + byte, masked to 16 bits so it can equal the two trailing bytes read below.
            checksum = ((checksum << 5) - checksum + (data[i2] & 255)) & 65535;
        }
        int expected = ((bytes[len] & 255) << 8) | (bytes[len + 1] & 255);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(data, 0, len, "UTF-8");
        }
        catch(Exception ex) {
            return "";
        }
    }

    static {
        // Runs once, at class initialization, before any NumbersForm is constructed.
        NumbersForm.initStrings();
    }

    private static String numbersTitle;
    private static String saveCommandLabel;
    private static String cancelCommandLabel;
    private static String enabledOptionLabel;
    private static String fieldLabelPrefix;
    private static String fieldLabelSuffix;
    private static String storageKey;
    private static String savedMessage;
}

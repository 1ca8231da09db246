/*
 * A singleton form maps three exclusive choice groups to AutoPlayer.active2, AutoPlayer.minHealth
 * and AutoPlayer.colorScheme. The constructor preselects options from the current values. Save
 * writes them back and persists them through AutoPlayer.saveSettings. Turning active2 from off to
 * on first clears Player.halted, sets Player.resetPending and calls StateManager.saveSettings. Any
 * exception while saving shows an error Alert instead of returning to GameCanvas. The cached
 * instance is never cleared here, so later openings show the widgets as they were last left.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class SettingsForm3 extends Form
implements CommandListener, ItemStateListener {
    /**
     * Created on first getInstance and kept for the life of the class.
     */
    private static SettingsForm3 instance;

    /**
     * Index 0 means active2 is true and index 1 means false.
     */
    private final ChoiceGroup soundChoice;
    private final ChoiceGroup sizeChoice;
    private final ChoiceGroup modeChoice;
    private final Command saveCommand;

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] bytes) {
        int len = bytes.length - 2;
        byte[] key = {};
        if (bytes.length < 2 || key.length == 0) return "";
        byte[] data = new byte[len];

        int i;
        for (i = 0; i < len; ++i) {
            int xorKey = key[(i * 7 + 3) & 0xf] & 0xff;
            int ks = key[i & 0xf] & 0xff;
            data[i] = (byte) ((((bytes[i] & 0xff) ^ (i * 13 & 0xff) ^ xorKey) - ks) & 0xff);
        }

        int checksum = 0;
        for (i = 0; i < len; ++i) {
            // Rolling h*31 + byte, masked to 16 bits: data bytes 1 and 2 give 1, then 33.
            checksum = ((checksum << 5) - checksum + (data[i] & 0xff)) & 0xffff;
        }

        int expected = ((bytes[len] & 0xff) << 8) | (bytes[len + 1] & 0xff);
        if (checksum != expected) {
            return "";
        } else {
            try {
                return new String(data, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static {
        // Labels must exist before the constructor's super(formTitle) and the ChoiceGroup arrays
        // use them.
        initStrings();
    }

    private SettingsForm3() {
        super(formTitle);

        soundChoice =
                new ChoiceGroup(soundChoiceLabel, 1, // EXCLUSIVE
                        new String[]{
                            soundOptionOn,
                            soundOptionOff
                        }, null);
        append(soundChoice);

        // Thirteen entries, where index k stands for minHealth k+4: "+4" is index 0 and the last
        // entry is index 12, meaning 16.
        String[] sizeOptions = new String[]{
            "+4",
            "+5",
            "+6",
            "+7",
            "+8",
            "+9",
            sizeOption6,
            sizeOption7,
            sizeOption8,
            sizeOption9,
            sizeOption10,
            sizeOption11,
            sizeOption12
        };
        sizeChoice =
                new ChoiceGroup(sizeChoiceLabel, 1, sizeOptions, null);
        append(sizeChoice);

        String[] modeOptions = new String[]{
            modeOptionOff,
            modeOptionOn
        };
        modeChoice =
                new ChoiceGroup(modeChoiceLabel, 1, // EXCLUSIVE
                        modeOptions, null);
        append(modeChoice);

        StringItem hint = new StringItem(null, hintText);
        append(hint);

        // Commands
        saveCommand = new Command(saveCommandLabel, 4, 0);
        addCommand(saveCommand);

        // Type 7 (EXIT). It is not kept in a field, because commandAction treats every command
        // other than saveCommand as leaving.
        Command cancelCommand =
                new Command(cancelCommandLabel, 7, 1);
        addCommand(cancelCommand);

        setCommandListener(this);
        setItemStateListener(this);

        int selected = AutoPlayer.active2 ? 0 : 1;
        soundChoice.setSelectedIndex(selected, true);

        // Clamps minHealth-4 into 0..12, so minHealth 2 selects 0, 10 selects 6 and 20 selects 12.
        selected = Math.max(0, Math.min(AutoPlayer.minHealth - 4, 12));
        sizeChoice.setSelectedIndex(selected, true);

        // Only colorScheme 6 selects the second option; every other value selects the first.
        selected = AutoPlayer.colorScheme == 6 ? 1 : 0;
        modeChoice.setSelectedIndex(selected, true);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            try {
                boolean active = soundChoice.isSelected(0);
                // Tested before active2 is overwritten, so only an off-to-on change triggers the
                // reset and the StateManager save.
                if (active && !AutoPlayer.active2) {
                    Player.halted = false;
                    Player.resetPending = true;
                    StateManager.saveSettings();
                }

                AutoPlayer.active2 = active;
                // The inverse of the constructor's mapping: index 6 becomes 10. A clamped
                // out-of-range value is saved as its clamped value.
                AutoPlayer.minHealth = sizeChoice.getSelectedIndex() + 4;
                // Saving always writes 5 or 6, so any other previous colorScheme becomes 5 when
                // the first option is left selected.
                AutoPlayer.colorScheme =
                        modeChoice.isSelected(1) ? 6 : 5;

                AutoPlayer.saveSettings();
                AutoPlayer.sendMessage(savedMessage);
            } catch (Exception e) {
                // Fields assigned before the failure keep their new values. With no next
                // displayable given, MIDP shows this form again after the alert, and return skips
                // the switch to GameCanvas.
                Alert alert =
                        new Alert(errorTitle, errorMessage, null,
                        AlertType.ERROR);
                Display.getDisplay(GameMidlet.instance).setCurrent(alert);
                return;
            }
        }

        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    /**
     * Selections take effect only on Save; changes are ignored here.
     */
    public final void itemStateChanged(Item item) {
    }

    public static SettingsForm3 getInstance() {
        if (instance == null) {
            instance = new SettingsForm3();
        }
        return instance;
    }

    /**
     * Assigns every label once, during class initialization; the size labels fill the last seven
     * entries of sizeOptions.
     */
    private static void initStrings() {
        byte[] data0 = new byte[]{};
        formTitle = decodeString(data0);
        byte[] data1 = new byte[]{};
        soundChoiceLabel = decodeString(data1);
        byte[] data2 = new byte[]{};
        soundOptionOn = decodeString(data2);
        byte[] data3 = new byte[]{};
        soundOptionOff = decodeString(data3);
        byte[] data4 = new byte[]{};
        sizeChoiceLabel = decodeString(data4);
        byte[] data5 = new byte[]{};
        sizeOption6 = decodeString(data5);
        byte[] data6 = new byte[]{};
        sizeOption7 = decodeString(data6);
        byte[] data7 = new byte[]{};
        sizeOption8 = decodeString(data7);
        byte[] data8 = new byte[]{};
        sizeOption9 = decodeString(data8);
        byte[] data9 = new byte[]{};
        sizeOption10 = decodeString(data9);
        byte[] data10 = new byte[]{};
        sizeOption11 = decodeString(data10);
        byte[] data11 = new byte[]{};
        sizeOption12 = decodeString(data11);
        byte[] data12 = new byte[27];
        data12[0] = (byte) 233;
        data12[1] = (byte) 183;
        data12[2] = (byte) 180;
        data12[3] = (byte) 156;
        data12[4] = (byte) 78;
        data12[5] = (byte) 252;
        data12[6] = (byte) 195;
        data12[7] = (byte) 115;
        data12[8] = (byte) 248;
        data12[9] = (byte) 199;
        data12[10] = (byte) 242;
        data12[11] = (byte) 43;
        data12[12] = (byte) 212;
        data12[13] = (byte) 39;
        data12[14] = (byte) 21;
        data12[15] = (byte) 208;
        data12[16] = (byte) 140;
        data12[17] = (byte) 109;
        data12[18] = (byte) 152;
        data12[19] = (byte) 75;
        data12[20] = (byte) 167;
        data12[22] = (byte) 161;
        data12[23] = (byte) 237;
        data12[24] = (byte) 83;
        data12[25] = (byte) 55;
        data12[26] = (byte) 248;
        modeChoiceLabel = decodeString(data12);
        byte[] data13 = new byte[]{};
        modeOptionOff = decodeString(data13);
        byte[] data14 = new byte[]{};
        modeOptionOn = decodeString(data14);
        byte[] data15 = new byte[]{};
        hintText = decodeString(data15);
        byte[] data16 = new byte[]{};
        saveCommandLabel = decodeString(data16);
        byte[] data17 = new byte[]{};
        cancelCommandLabel = decodeString(data17);
        byte[] data18 = new byte[]{};
        savedMessage = decodeString(data18);
        byte[] data19 = new byte[]{};
        errorTitle = decodeString(data19);
        byte[] data20 = new byte[]{};
        errorMessage = decodeString(data20);
    }

    /**
     * No initializers here, so the values assigned by the static block above stay in place.
     */
    private static String formTitle;
    private static String soundChoiceLabel;
    private static String soundOptionOn;
    private static String soundOptionOff;
    private static String sizeChoiceLabel;
    private static String sizeOption6;
    private static String sizeOption7;
    private static String sizeOption8;
    private static String sizeOption9;
    private static String sizeOption10;
    private static String sizeOption11;
    private static String sizeOption12;
    private static String modeChoiceLabel;
    private static String modeOptionOff;
    private static String modeOptionOn;
    private static String hintText;
    private static String saveCommandLabel;
    private static String cancelCommandLabel;
    private static String savedMessage;
    private static String errorTitle;
    private static String errorMessage;
}

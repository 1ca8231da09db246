/*
 * Form that edits AutoPlayer settings. Two exclusive choice groups and a name field are filled
 * from AutoPlayer's static fields. OK writes the values back, saves them and calls stop or
 * stopAutomation depending on the mode choice. Either command then drops the form and returns the
 * display to GameCanvas. The private constructor means forms are created only through show.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class SettingsForm extends Form implements CommandListener {
    /**
     * The form now on screen, or null once a command has closed it.
     */
    private static SettingsForm instance = null;
    private final Command okCommand;
    private final Command backCommand;
    private final ChoiceGroup modeGroup;
    private final ChoiceGroup optionGroup;
    private final TextField nameField;

    private SettingsForm() {
        // super runs before the field setup, so formTitle must already be decoded; the static
        // block does that at class load.
        super(formTitle);
        okCommand = new Command(okLabel, Command.OK, 1);
        backCommand = new Command(backLabel, Command.CANCEL, 2);

        modeGroup = new ChoiceGroup(modeTitle, ChoiceGroup.EXCLUSIVE, new String[]{modeItem0, modeItem1}, null);
        // Index 0 stands for logEnabled true, index 1 for false; commandAction reads it back the
        // same way.
        modeGroup.setSelectedIndex(AutoPlayer.logEnabled ? 0 : 1, true);
        append(modeGroup);

        optionGroup = new ChoiceGroup(optionTitle, ChoiceGroup.EXCLUSIVE, new String[]{optionItem0, optionItem1}, null);
        // A lastResultCode of 1 selects index 1; any other value selects index 0.
        optionGroup.setSelectedIndex(AutoPlayer.lastResultCode == 1 ? 1 : 0, true);
        append(optionGroup);

        // A null name shows as blank; input is limited to 32 characters.
        nameField = new TextField(nameLabel2, AutoPlayer.playerName == null ? "" : AutoPlayer.playerName, 32, TextField.ANY);
        append(nameField);

        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    @Override
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == okCommand) {
            boolean enabled = modeGroup.getSelectedIndex() == 0;
            int optionIndex = optionGroup.getSelectedIndex();
            String name = nameField.getString().trim();

            // Option 1 in enabled mode needs a name. For example, enabled with option 1 and "  "
            // is saved as option 0 with an empty name, and a warning goes to chat.
            if (enabled && optionIndex == 1 && name.length() == 0) {
                optionIndex = 0;
                AutoPlayer.sendChat(emptyNameWarning);
            }

            // All three values are assigned before saveState, so the saved state includes the
            // option correction above.
            AutoPlayer.logEnabled = enabled;
            AutoPlayer.lastResultCode = optionIndex;
            AutoPlayer.playerName = name;
            AutoPlayer.saveState();

            // The mode choice picks which AutoPlayer stop call runs after saving.
            if (enabled) {
                AutoPlayer.stop();
            } else {
                AutoPlayer.stopAutomation();
            }
        }
        // Cleared before switching, so show always builds a new form from current values.
        instance = null;
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    public static void show() {
        instance = new SettingsForm();
        Display.getDisplay(GameMidlet.instance).setCurrent(instance);
    }

    /**
     * Same format as the other readers: the last two bytes are a big-endian 16-bit checksum of the
     * decoded text, and a mismatch yields "".
     */
    private static String decodeString(byte[] data) {
        int n = data.length - 2;
        byte[] out = new byte[n];
        byte[] key = new byte[0];
        for (int i = 0; i < n; ++i) {
                out[i] = (byte)(((data[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255));
        }

        int hash = 0;
        for (int i = 0; i < n; ++i) {
            hash = (hash * 31 + (out[i] & 255)) & 65535;
        }

        int expected = ((data[n] & 255) << 8) | (data[n + 1] & 255);
        if (hash != expected) {
            return "";
        }

        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String formTitle;
    private static String okLabel;
    private static String backLabel;
    private static String modeTitle;
    private static String modeItem0;
    private static String modeItem1;
    private static String optionTitle;
    private static String optionItem0;
    private static String optionItem1;
    private static String nameLabel2;

    private static String emptyNameWarning;

    static {
        initStrings();
    }

    private static void initStrings() {
        formTitle = decodeString(new byte[]{});
        okLabel = decodeString(new byte[]{});
        backLabel = decodeString(new byte[]{});
        modeTitle = decodeString(new byte[]{});
        modeItem0 = decodeString(new byte[]{});
        modeItem1 = decodeString(new byte[]{});
        optionTitle = decodeString(new byte[]{});
        optionItem0 = decodeString(new byte[]{});
        optionItem1 = decodeString(new byte[]{});
        nameLabel2 = decodeString(new byte[]{});
        emptyNameWarning = decodeString(new byte[]{114, -8, 121, -60, 7, -69, -101, -124, -22, -128, 36, -94, -10, -15, 110, 102, -113, -112, -27, 95, 44, -79, -67, 110, -37, -22, 65, 103, 78, 38, -124, 77, 42, 69, -127, -108, -55, 90, 59, 37, 75, 122, 67, -8, -58, -94, -106, -5, 47, -119, 71, 54, -114, -12, -82, 19, 0, -116});
    }
}

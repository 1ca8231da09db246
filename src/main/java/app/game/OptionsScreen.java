/*
 * Shows a settings form whose five check boxes and three text fields are seeded from RouteStore
 * and SettingsStorage, and writes the edited values back when the user saves. All labels and
 * messages are static and are set once by the static initializer, so they are ready before the
 * constructor's super(title) call reads title. On save, the route count and route list are parsed
 * and passed to RouteStore.setRoute before any SettingsStorage field changes. A rejected save
 * therefore leaves those settings as they were. Both commands end by returning the display to
 * GameCanvas.instance.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class OptionsScreen extends Form
implements CommandListener {

    private static String title;
    private static String optionGroupTitle;
    private static String option1Text;
    private static String option2Text;
    private static String option3Text;
    private static String option4Text;
    private static String option5Text;
    private static String countLabel;
    private static String pathLabel;
    private static String noteLabel;
    private static String limitLabel;
    private static String saveLabel;
    private static String cancelLabel;
    private static String invalidMessage;
    private static String pathErrorText;
    private static String savedMessage;

    private ChoiceGroup optionGroup;
    private TextField countField;
    private TextField pathField;
    private TextField limitField;

    private Command saveCommand;
    private Command cancelCommand;

    static {
        initStrings();
    }

    public OptionsScreen() {
        super(title);

        // Box positions are fixed: commandAction reads index 0 back into RouteStore, indices 1 to
        // 3 into SettingsStorage flags, and index 4 decides whether bestScore is kept, so
        // reordering these strings changes which setting each box controls.
        optionGroup = new ChoiceGroup(optionGroupTitle, ChoiceGroup.MULTIPLE, new String[] {
            option1Text, option2Text, option3Text, option4Text, option5Text
        }, null);
        optionGroup.setSelectedIndex(0, RouteStore.enabled);
        optionGroup.setSelectedIndex(1, SettingsStorage.firstRun);
        optionGroup.setSelectedIndex(2, SettingsStorage.musicOn);
        optionGroup.setSelectedIndex(3, SettingsStorage.sfxOn);
        // Box 4 has no flag of its own: it is checked when bestScore is positive, so a bestScore
        // of 0 means off.
        optionGroup.setSelectedIndex(4, SettingsStorage.bestScore > 0);
        append(optionGroup);

        countField = new TextField(countLabel, String.valueOf(RouteStore.routeId), 9, TextField.NUMERIC);
        append(countField);

        // joinIntArray turns the stored route into comma-separated text, or "-1" when there is
        // none.
        pathField = new TextField(pathLabel, joinIntArray(RouteStore.routeIds), 40, TextField.ANY);
        append(pathField);

        append(noteLabel);

        // When bestScore is 0 the field shows the default 30; three numeric characters are enough
        // for the accepted maximum of 100.
        limitField = new TextField(limitLabel, String.valueOf(SettingsStorage.bestScore > 0 ? SettingsStorage.bestScore : 30), 3, TextField.NUMERIC);
        append(limitField);

        saveCommand = new Command(saveLabel, Command.OK, 0);
        cancelCommand = new Command(cancelLabel, Command.EXIT, 0);
        addCommand(saveCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Fields are checked in a fixed order (count, then route, then setRoute), and each failure
        // returns early with the screen still shown, before any SettingsStorage field is assigned.
        if (c == saveCommand) {
            int count;
            try {
                // Text is trimmed before parsing; an empty or non-numeric field throws and shows
                // invalidMessage.
                count = Integer.parseInt(countField.getString().trim());
            } catch (Exception e) {
                AutoPlayer.sendMessage(invalidMessage);
                return;
            }
            int[] route;
            try {
                route = RouteStore.parseRoute(pathField.getString());
            } catch (Exception e) {
                AutoPlayer.sendMessage(pathErrorText);
                return;
            }
            // setRoute's boolean result decides whether the count and route are accepted; false
            // shows invalidMessage and stops the save.
            if (!RouteStore.setRoute(count, route, optionGroup.isSelected(0))) {
                AutoPlayer.sendMessage(invalidMessage);
                return;
            }
            SettingsStorage.firstRun = optionGroup.isSelected(1);
            SettingsStorage.musicOn = optionGroup.isSelected(2);
            SettingsStorage.sfxOn = optionGroup.isSelected(3);
            // Limit rule: an unchecked box stores 0. A checked box keeps values from 1 to 100, for
            // example "45" stays 45. A value out of range, such as "250", becomes 30, and
            // unparsable text, such as "", also becomes 30 through the catch.
            if (!optionGroup.isSelected(4)) {
                SettingsStorage.bestScore = 0;
            } else try {
                int limit = Integer.parseInt(limitField.getString().trim());
                SettingsStorage.bestScore = limit > 0 && limit <= 100 ? limit : 30;
            } catch (Exception e) {
                SettingsStorage.bestScore = 30;
            }
            // Persisting happens only after every setting field has been assigned, so save writes
            // one consistent set of values.
            SettingsStorage.save();
            AutoPlayer.sendMessage(savedMessage);
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        } else if (c == cancelCommand) {
            // Cancel writes nothing; edits made on the form are simply dropped.
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        }
    }

    private static void initStrings() {
        title = decodeString(new byte[] {});
        optionGroupTitle = decodeString(new byte[] {});
        option1Text = decodeString(new byte[] {});
        option2Text = decodeString(new byte[] {});
        option3Text = decodeString(new byte[] {});
        option4Text = decodeString(new byte[] {});
        option5Text = decodeString(new byte[] {});
        countLabel = decodeString(new byte[] {});
        pathLabel = decodeString(new byte[] {});
        noteLabel = decodeString(new byte[] {});
        limitLabel = decodeString(new byte[] {});
        saveLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        invalidMessage = decodeString(new byte[] {});
        pathErrorText = decodeString(new byte[] {});
        savedMessage = decodeString(new byte[] {});
    }

    /**
     * Example: {3, 7, 12} gives "3,7,12"; a null or empty array gives "-1".
     */
    private static String joinIntArray(int[] a) {
        StringBuffer s = new StringBuffer();
        int i;
        if (a == null || a.length == 0)
            return "-1";
        for (i = 0; i < a.length; ++i) {
            if (i > 0) s.append(",");
            s.append(a[i]);
        }
        return s.toString();
    }

    /**
     * The last two input bytes hold a big-endian 16-bit checksum, computed over the decoded bytes
     * as sum = byte + 31 * sum, masked to 16 bits. Input shorter than two bytes, a checksum
     * mismatch, or a failed UTF-8 conversion all yield "".
     */
    private static String decodeString(byte[] e) {
        int len = e.length - 2, i, sum;
        byte[] key = new byte[] {};
        if (e.length < 2 || key.length == 0) return "";
        byte[] res = new byte[len];
        for (i = 0; i < len; ++i) res[i] = (byte) ((e[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 15] & 0xff) - (key[i & 15] & 0xff) & 0xff);
        for (i = 0, sum = 0; i < len; sum = (res[i++] & 0xff) + 31 * (sum & 0xffff) & 0xffff);
        if (sum != (((e[len] & 0xff) << 8) | (e[len + 1] & 0xff))) return "";
        try { return new String(res, 0, len, "UTF-8"); } catch (Exception ex) { return ""; }
    }

}

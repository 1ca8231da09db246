/*
 * MIDP form for editing six integers and five on/off options, one of which is AutoPlayer.autoSell.
 * The options are kept in static fields shared with the rest of the program. The static
 * initializer sets defaults and restores four flags from RMS. Saving writes the flags as 1 or -1
 * and writes two semicolon-separated string encodings of all values. Every command returns the
 * display to the game canvas. applySettings sets the same state from code and persists it.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class SettingsForm5 extends Form
        implements CommandListener {

    private static String encodePrefix = null;
    private static String keyC = null;
    private static String describePrefix = null;
    private static String title = null;
    private static String labelF = null;
    private static String keyB = null;
    private static String backCommandLabel = null;
    private static String saveCommandLabel = null;
    private static String labelE = null;
    private static String keyD = null;
    private static String labelD = null;
    private static String keyPlain = null;
    private static String savedMessage = null;
    private static String optionsGroupLabel = null;
    private static String choiceTextB = null;
    private static String labelB = null;
    private static String keyEncoded = null;
    private static String labelC = null;
    private static String choiceTextD = null;
    private static String labelA = null;
    private static String choiceTextE = null;
    private static String choiceTextA = null;
    private static String keyE = null;

    public static int valueA;
    public static int valueB;
    public static int valueC;
    public static int valueD;
    public static int valueE;
    public static int valueF;
    public static boolean flagB;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean flagE;

    private static String choiceTextC;
    private static String keyA;

    static {
        // The RMS keys are built here, so this must run before the flag reads below.
        initStrings();
        valueD = 15;
        valueC = 2;
        // A stored 1 means true; -1 and any other value mean false, the same as for the other
        // three flags.
        flagB = RMS.getInt(keyB) == -1 ? false : RMS.getInt(keyB) == 1;
        flagC = RMS.getInt(keyC) == 1;
        flagD = RMS.getInt(keyD) == 1;
        flagE = RMS.getInt(keyE) == 1;
        // 72 and 22 are the same fallbacks that saveSettings and applySettings use for
        // non-positive E and F.
        valueE = 72;
        valueF = 22;
    }

    private ChoiceGroup optionsGroup;
    private TextField valueFieldB;
    private TextField valueFieldA;
    private TextField valueFieldE;
    private TextField valueFieldD;
    private TextField valueFieldC;
    private TextField valueFieldF;
    private Command saveCommand;

    public SettingsForm5() {
        super(title);
        // Checkbox order is autoSell, B, C, D, E; commandAction reads indexes 0 to 4 in that same
        // order.
        optionsGroup = new ChoiceGroup(optionsGroupLabel, Choice.MULTIPLE, new String[]{
                choiceTextA, choiceTextB, choiceTextC, choiceTextD, choiceTextE
        }, null);
        append(optionsGroup);
        // Each field allows at most 9 digits, so a parsed value stays within int range.
        valueFieldA = new TextField(labelA, String.valueOf(valueA), 9,
                TextField.NUMERIC);
        append(valueFieldA);
        valueFieldB = new TextField(labelB, String.valueOf(valueB), 9,
                TextField.NUMERIC);
        append(valueFieldB);
        valueFieldC = new TextField(labelC, String.valueOf(valueC), 9,
                TextField.NUMERIC);
        append(valueFieldC);
        valueFieldD = new TextField(labelD, String.valueOf(valueD), 9,
                TextField.NUMERIC);
        append(valueFieldD);
        valueFieldE = new TextField(labelE, String.valueOf(valueE), 9,
                TextField.NUMERIC);
        append(valueFieldE);
        valueFieldF = new TextField(labelF, String.valueOf(valueF), 9,
                TextField.NUMERIC);
        append(valueFieldF);
        saveCommand = new Command(saveCommandLabel, Command.OK, 0);
        addCommand(saveCommand);
        Command backCmd = new Command(backCommandLabel, Command.EXIT, 0);
        addCommand(backCmd);
        setCommandListener(this);
        optionsGroup.setSelectedIndex(0, AutoPlayer.autoSell);
        optionsGroup.setSelectedIndex(1, flagB);
        optionsGroup.setSelectedIndex(2, flagC);
        optionsGroup.setSelectedIndex(3, flagD);
        optionsGroup.setSelectedIndex(4, flagE);
    }

    /**
     * Writes each flag as 1 or -1, which is what the static initializer reads back as true or
     * false.
     */
    public static void saveSettings() {
        // Non-positive E or F is replaced by its default before anything is stored.
        if (valueE <= 0)
            valueE = 72;
        if (valueF <= 0)
            valueF = 22;
        RMS.putInt(keyA,
                AutoPlayer.autoSell ? 1
                        : -1);
        RMS.putInt(keyB,
                flagB ? 1
                        : -1);
        RMS.putInt(keyC,
                flagC ? 1 : -1);
        RMS.putInt(keyD,
                flagD ? 1 : -1);
        RMS.putInt(keyE,
                flagE ? 1 : -1);
        RMS.putString(keyEncoded, encodeValuesWithPrefix());
        RMS.putString(keyPlain, encodeValues());
    }

    /**
     * The field order puts autoSell between flagC and flagD, unlike the checkbox order; e.g. with
     * A and B at 0 and the other defaults the result is
     * "0;0;2;15;72;22;false;false;false;false;false".
     */
    public static String encodeValues() {
        return valueA
                + ";"
                + valueB
                + ";"
                + valueC
                + ";"
                + valueD
                + ";"
                + valueE
                + ";"
                + valueF
                + ";"
                + flagB
                + ";"
                + flagC
                + ";"
                + AutoPlayer.autoSell
                + ";"
                + flagD
                + ";"
                + flagE;
    }

    /**
     * Same values and order as encodeValues, separated by spaces after a prefix.
     */
    public static String describeValues() {
        return describePrefix + valueA + " " + valueB
                + " " + valueC + " " + valueD + " " + valueE + " "
                + valueF + " " + flagB + " " + flagC
                + " " + AutoPlayer.autoSell + " " + flagD + " "
                + flagE;
    }

    @Override
    public void commandAction(Command cmd, Displayable d) {
        if (cmd == saveCommand)
            try {
                // All six fields are parsed before any of them is assigned, so one empty or
                // invalid field leaves every value and flag unchanged.
                int newValueA = Integer.parseInt(valueFieldA.getString());
                int newValueB = Integer.parseInt(valueFieldB.getString());
                int newValueC = Integer.parseInt(valueFieldC.getString());
                int newValueD = Integer.parseInt(valueFieldD.getString());
                int newValueE = Integer.parseInt(valueFieldE.getString());
                int newValueF = Integer.parseInt(valueFieldF.getString());
                valueA = newValueA;
                valueB = newValueB;
                valueC = newValueC;
                valueD = newValueD;
                valueE = newValueE;
                valueF = newValueF;
                AutoPlayer.autoSell = optionsGroup.isSelected(0);
                flagB = optionsGroup.isSelected(1);
                flagC = optionsGroup.isSelected(2);
                flagD = optionsGroup.isSelected(3);
                flagE = optionsGroup.isSelected(4);
                RMS.putInt(keyA,
                        AutoPlayer.autoSell ? 1
                                : -1);
                saveSettings();
                // Only when a party leader exists are the new values sent to the server as text.
                if (BotBase.hasPartyLeader())
                    ServerRequests.getInstance()
                            .sendStringG(describeValues());
                AutoPlayer.sendChatMessage(savedMessage);
            } catch (NumberFormatException _ex) {
            }
        // Runs for both save and back, and also after a parse failure, so the form always closes.
        Display.getDisplay(GameMidlet.instance)
                .setCurrent(GameCanvas.instance);
    }

    /**
     * Uses the encodeValues layout, preceded by a prefix.
     */
    public static String encodeValuesWithPrefix() {
        return encodePrefix + valueA + ";" + valueB + ";" + valueC + ";" + valueD
                + ";" + valueE + ";" + valueF + ";" + flagB + ";" + flagC
                + ";" + AutoPlayer.autoSell + ";" + flagD + ";" + flagE;
    }

    /**
     * Parameters follow the encodeValues order, so a decoded string can be passed straight
     * through; they shadow the static flags, which is why those are qualified.
     */
    public static void applySettings(
            int a,
            int b,
            int c,
            int d,
            int e,
            int f,
            boolean flagB, boolean flagC, boolean autoSell,
            boolean flagD, boolean flagE) {
        valueA = a;
        valueB = b;
        valueC = c;
        valueD = d;
        // Non-positive E or F falls back to 72 or 22.
        valueE = e > 0 ? e : 72;
        valueF = f > 0 ? f : 22;

        SettingsForm5.flagB = flagB;
        SettingsForm5.flagC = flagC;
        AutoPlayer.autoSell = autoSell;
        SettingsForm5.flagD = flagD;
        SettingsForm5.flagE = flagE;

        saveSettings();
    }

    private static void initStrings() {
        encodePrefix = decodeString(new byte[]{});
        describePrefix = decodeString(new byte[]{});
        keyA = decodeString(new byte[]{});
        keyB = decodeString(new byte[]{});
        keyC = decodeString(new byte[]{});
        keyD = decodeString(new byte[]{});
        keyE = decodeString(new byte[]{});
        keyEncoded = decodeString(new byte[]{});
        keyPlain = decodeString(new byte[]{});
        title = decodeString(new byte[]{});
        optionsGroupLabel = decodeString(new byte[]{});
        choiceTextA = decodeString(new byte[]{});
        choiceTextB = decodeString(new byte[]{});
        choiceTextC = decodeString(new byte[]{});
        choiceTextD = decodeString(new byte[]{});
        choiceTextE = decodeString(new byte[]{});
        labelA = decodeString(new byte[]{});
        labelB = decodeString(new byte[]{});
        labelC = decodeString(new byte[]{});
        labelD = decodeString(new byte[]{});
        labelE = decodeString(new byte[]{});
        labelF = decodeString(new byte[]{});
        saveCommandLabel = decodeString(new byte[]{});
        backCommandLabel = decodeString(new byte[]{});
        savedMessage = decodeString(new byte[]{});
    }

    public void showForm() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    // Decodes an embedded string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte data[]) {
        int i = data.length - 2;
        byte decoded[] = new byte[i];
        byte key[] = {};

        for (int j = 0; j < i; j++) {
            decoded[j] = (byte) (((data[j] & 0xff) ^ (j * 13 & 0xff)
                    ^ (key[(j * 7 + 3) & 0xf] & 0xff))
                    - (key[j & 0xf] & 0xff) & 0xff);
        }
        // The checksum is a base-31 rolling hash over the decoded bytes, kept to 16 bits.
        int hash = 0;
        for (int l = 0; l < i; l++)
            hash = hash * 31 + (decoded[l] & 0xff) & 0xffff;
        // The last two input bytes hold the expected checksum, high byte first.
        int expected = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
        if (hash != expected)
            return "";
        try {
            return new String(decoded, 0, i, "UTF-8");
        } catch (Exception _ex) {
            return "";
        }
    }

}

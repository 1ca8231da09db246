/*
 * Presents and stores alert settings: an on/off switch, three per-category toggles and three
 * percentage thresholds, all held in public static fields that shouldWarn reads. The static
 * initializer fills captions and defaults before any constructor runs. The constructor builds the
 * form from the current static values, and the save command writes them back and stores them as
 * one record under settingsKey. loadSettings reads that record in the same field order that
 * commandAction writes it.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class SettingsScreen
        extends Form
        implements CommandListener {

    private ChoiceGroup modeGroup;
    private static String modeGroupCaption;
    private TextField threshold0Field;
    private static String threshold0Caption;
    private ChoiceGroup typeGroup;
    private TextField threshold1Field;
    private TextField threshold2Field;
    private Command saveCommand;
    private static String saveLabel;
    private static String optionOn;
    private static String optionOff;
    private static String backLabel;
    private static String savedMessage;
    private static String settingsKey;
    private static String typeGroupCaption;
    /**
     * When false, shouldWarn returns false for every actor.
     */
    public static boolean alertEnabled;
    /**
     * Thresholds are percentages of maxHealth; the text fields allow three digits, so the form can
     * store values up to 999.
     */
    public static int threshold0;
    private static String screenTitle;
    public static boolean enabledType0;
    public static boolean enabledType1;
    public static boolean enabledType2;
    private static String typeOption1;
    private static String typeOption2;
    private static String optionThird;
    public static int threshold1;
    public static int threshold2;
    private static String threshold1Caption;
    private static String threshold2Caption;

    public SettingsScreen() {
        super(screenTitle);
        modeGroup = new ChoiceGroup(modeGroupCaption, ChoiceGroup.EXCLUSIVE,
                new String[]{optionOn, optionOff}, null);
        typeGroup = new ChoiceGroup(typeGroupCaption, ChoiceGroup.MULTIPLE,
                new String[]{typeOption1, typeOption2, optionThird}, null);
        threshold0Field = new TextField(threshold0Caption, String.valueOf(threshold0), 3, TextField.NUMERIC);
        threshold1Field = new TextField(threshold1Caption, String.valueOf(threshold1), 3, TextField.NUMERIC);
        threshold2Field = new TextField(threshold2Caption, String.valueOf(threshold2), 3, TextField.NUMERIC);
        append(modeGroup);
        append(typeGroup);
        append(threshold0Field);
        append(threshold1Field);
        append(threshold2Field);
        saveCommand = new Command(saveLabel, Command.OK, 244);
        addCommand(saveCommand);
        addCommand(new Command(backLabel, Command.EXIT, 244));
        setCommandListener(this);
        // Index 0 is the first choice, matching how commandAction reads it back with
        // getSelectedIndex() == 0.
        modeGroup.setSelectedIndex(alertEnabled ? 0 : 1, true);
        // Option indexes 0 to 2 map to enabledType0 to enabledType2, and to actor categories 0 to
        // 2 in shouldWarn.
        typeGroup.setSelectedIndex(0, enabledType0);
        typeGroup.setSelectedIndex(1, enabledType1);
        typeGroup.setSelectedIndex(2, enabledType2);
    }

    static {
        // Strings are set first, so every caption and settingsKey exist before the class can be
        // constructed or loadSettings can run.
        initStrings();
        enabledType0 = true;
        enabledType1 = true;
        enabledType2 = true;
        alertEnabled = false;
        // These defaults apply until loadSettings finds a stored record: alerts off, all three
        // categories on, 60 percent each.
        threshold0 = 60;
        threshold1 = 60;
        threshold2 = 60;
    }

    private static void initStrings() {
        screenTitle = decode(new byte[]{});
        modeGroupCaption = decode(new byte[]{});
        optionOn = decode(new byte[]{});
        optionOff = decode(new byte[]{});
        typeGroupCaption = decode(new byte[]{});
        typeOption1 = decode(new byte[]{});
        typeOption2 = decode(new byte[]{});
        optionThird = decode(new byte[]{});
        threshold0Caption = decode(new byte[]{});
        threshold1Caption = decode(new byte[]{});
        threshold2Caption = decode(new byte[]{});
        saveLabel = decode(new byte[]{});
        backLabel = decode(new byte[]{});
        settingsKey = decode(new byte[]{});
        savedMessage = decode(new byte[]{});
    }

    @Override
    public void commandAction(Command cmd, Displayable d) {
        if (cmd == saveCommand) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // All three fields are parsed before any static field changes, so an empty or
                // non-numeric entry throws here and leaves every setting as it was. The exception
                // is swallowed and the screen still closes.
                int newThreshold0 = Integer.parseInt(threshold0Field.getString());
                int newThreshold1 = Integer.parseInt(threshold1Field.getString());
                int newThreshold2 = Integer.parseInt(threshold2Field.getString());
                alertEnabled = (modeGroup.getSelectedIndex() == 0);
                enabledType0 = typeGroup.isSelected(0);
                enabledType1 = typeGroup.isSelected(1);
                enabledType2 = typeGroup.isSelected(2);
                threshold0 = newThreshold0;
                threshold1 = newThreshold1;
                threshold2 = newThreshold2;
                // Record layout is four booleans then three ints, 16 bytes in all; loadSettings
                // depends on this exact order.
                dos.writeBoolean(alertEnabled);
                dos.writeBoolean(enabledType0);
                dos.writeBoolean(enabledType1);
                dos.writeBoolean(enabledType2);
                dos.writeInt(threshold0);
                dos.writeInt(threshold1);
                dos.writeInt(threshold2);
                RMS.save(settingsKey, baos.toByteArray());
                dos.flush();
                baos.flush();
                AutoPlayer.sendMessage(savedMessage);
            } catch (Exception e) {
            }
        }
        // Runs for every command, so Back and a failed save both return to the game canvas.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    static void loadSettings() {
        byte[] data;
        data = RMS.load(settingsKey);
        // With no stored record, the static defaults or earlier values stay in place.
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                // Fields are overwritten one at a time, so a record shorter than 16 bytes throws
                // partway, leaving the earlier fields updated and the rest unchanged.
                alertEnabled = dis.readBoolean();
                enabledType0 = dis.readBoolean();
                enabledType1 = dis.readBoolean();
                enabledType2 = dis.readBoolean();
                threshold0 = dis.readInt();
                threshold1 = dis.readInt();
                threshold2 = dis.readInt();
                dis.close();
                bais.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true when the actor's category is 0, 1 or 2, that category is enabled, and health is
     * at or below its share of maxHealth. Any other category, a null actor or disabled alerts give
     * false.
     */
    public static boolean shouldWarn(Actor b) {
        if (b != null && alertEnabled) {
            // Example: maxHealth 200 and threshold0 60 give a limit of 120.0, so health 120 warns
            // and 121 does not. Dividing by 100.0 keeps fractional limits for odd percentages.
            if (b.category == 0 && enabledType0 && b.health <= b.maxHealth * (threshold0 / 100.0)) {
                return true;
            }
            if (b.category == 1 && enabledType1 && b.health <= b.maxHealth * (threshold1 / 100.0)) {
                return true;
            }
            if (b.category == 2 && enabledType2 && b.health <= b.maxHealth * (threshold2 / 100.0)) {
                return true;
            }
        }
        return false;
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match.
    private static String decode(byte[] b) {
        // The last two input bytes hold a big-endian 16-bit checksum; s counts the payload bytes
        // before them.
        int s = b.length - 2;
        byte[] key = new byte[]{};
        if (b.length < 2 || key.length == 0) return "";
        byte[] b2 = new byte[s];
        for (int i = 0; i < s; i++) {
            b2[i] = (byte) ((b[i] & 0xff ^ ((i * 13) & 0xff)
                    ^ (key[(i * 7 + 3) & 0xf] & 0xff))
                    - (key[i & 0xf] & 0xff) & 0xff);
        }
        int c = 0;
        for (int i = 0; i < s; i++) {
            // Rolling hash with multiplier 31, kept to 16 bits, over the decoded bytes; it is
            // compared with the stored checksum below.
            c = (c * 31 + (b2[i] & 0xff)) & 0xffff;
        }
        int ex = ((b[s] & 0xff) << 8) | (b[s + 1] & 0xff);
        if (c != ex) {
            return "";
        }
        try {
            // Encoding errors are caught as well, so decode never throws here.
            return new String(b2, 0, s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

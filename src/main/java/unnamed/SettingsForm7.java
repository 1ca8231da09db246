/*
 * Shows a settings form with four exclusive choice groups, a two-flag multiple-choice group and a
 * numeric field, each preset from static saved fields. On save it copies the form into those
 * fields, writes them as one binary record through RMS under storageKey and posts a message.
 * loadSettings reads the same record back in the same order. Either command returns the display to
 * the game canvas.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class SettingsForm7 extends Form implements CommandListener {
    private static String title;
    private static String zGroupTitle, zChoiceOne, zChoiceTwo;
    private static String bGroupTitle, bChoiceOne, bChoiceTwo, bChoiceThree, bChoiceFour;
    private static String cGroupTitle, cChoiceOne, cChoiceTwo;
    private static String dGroupTitle, dChoiceOne, dChoiceTwo;
    private static String eGroupTitle, eChoiceOne, eChoiceTwo;
    private static String valueFieldLabel;
    private static String saveCommandLabel, backCommandLabel;
    private static String storageKey;
    private static String savedMessage;

    /**
     * The saved selections are static, so they outlast any form instance; being public, they can
     * also be read by other classes.
     */
    public static int savedBIndex, savedCIndex, savedDIndex;
    /**
     * Used until a save or loadSettings replaces it.
     */
    public static int savedValue = 5;
    public static boolean savedFlagOne;
    /**
     * Unlike savedFlagOne this flag is private, so it is set only by a save or by loadSettings.
     */
    private static boolean savedFlagZero = false;
    public static int savedZIndex;

    private ChoiceGroup bGroup;
    private ChoiceGroup cGroup;
    private ChoiceGroup dGroup;
    private ChoiceGroup flagGroup;
    private ChoiceGroup zGroup;
    private TextField valueField;
    private Command saveCommand;

    public SettingsForm7() {
        super(title);
        
        this.append(
                zGroup = new ChoiceGroup(zGroupTitle, Choice.EXCLUSIVE, new String[]{zChoiceOne, zChoiceTwo}, null));
        this.append(
                bGroup = new ChoiceGroup(bGroupTitle, Choice.EXCLUSIVE, new String[]{bChoiceOne, bChoiceTwo, bChoiceThree, bChoiceFour}, null));
        this.append(
                cGroup = new ChoiceGroup(cGroupTitle, Choice.EXCLUSIVE, new String[]{cChoiceOne, cChoiceTwo}, null));
        this.append(
                dGroup = new ChoiceGroup(dGroupTitle, Choice.EXCLUSIVE, new String[]{dChoiceOne, dChoiceTwo}, null));
        this.append(
                flagGroup = new ChoiceGroup(eGroupTitle, Choice.MULTIPLE, new String[]{eChoiceOne, eChoiceTwo}, null));
        // The field accepts at most 9 numeric characters, so any unsigned entry stays within int
        // range, at most 999999999.
        this.append(
                valueField = new TextField(valueFieldLabel, String.valueOf(savedValue), 9, TextField.NUMERIC));
        this.addCommand(saveCommand = new Command(saveCommandLabel, Command.OK, 0));
        this.addCommand(new Command(backCommandLabel, Command.EXIT, 0));
        this.setCommandListener(this);
        
        // Restored indices must fit each group, for example 0 to 3 for the four-entry group.
        bGroup.setSelectedIndex(savedBIndex, true);
        cGroup.setSelectedIndex(savedCIndex, true);
        dGroup.setSelectedIndex(savedDIndex, true);
        
        // In the multiple-choice group each entry is set independently: index 0 from
        // savedFlagZero, index 1 from savedFlagOne.
        flagGroup.setSelectedIndex(0, savedFlagZero);
        flagGroup.setSelectedIndex(1, savedFlagOne);
        
        zGroup.setSelectedIndex(savedZIndex, true);
    }

    /**
     * Assigns every label and the storage key in order; it is called only from the static block.
     */
    private static void initStrings() {
        title = decode((new byte[]{}));
        zGroupTitle = decode((new byte[]{}));
        zChoiceOne = decode((new byte[]{}));
        zChoiceTwo = decode((new byte[]{}));
        bGroupTitle = decode((new byte[]{}));
        bChoiceOne = decode((new byte[]{-107,80,122,-17,-59,0,-103,-98,18,125,-83,-68}));
        bChoiceTwo = decode((new byte[]{20,1,-100,31,-89,0,-103,-98,18,125,78,-42}));
        bChoiceThree = decode((new byte[]{}));
        bChoiceFour = decode((new byte[]{20,1,-100,31,-89,0,-103,-98,18,125,7,-39,70,50,-92,-105,-110,65,-19,-27,-72,-35,-56,-128,-17,-47}));
        cGroupTitle = decode((new byte[]{}));
        cChoiceOne = decode((new byte[]{}));
        cChoiceTwo = decode((new byte[]{}));
        dGroupTitle = decode((new byte[]{}));
        dChoiceOne = decode((new byte[]{}));
        dChoiceTwo = decode((new byte[]{}));
        eGroupTitle = decode((new byte[]{}));
        eChoiceOne = decode((new byte[]{-88,80,122,-57,-39,0,-103,48,97,97,7,5,40,117,-70,110,-91,-1,-42,-60,116}));
        eChoiceTwo = decode((new byte[]{-88,46,-126,-14,-36,0,-32,-99,35,-49,-122,7,75,-123,-60,-61,-97,65,-61,122,97,-18,-7,90,75,33}));
        valueFieldLabel = decode((new byte[]{}));
        saveCommandLabel = decode((new byte[]{}));
        backCommandLabel = decode((new byte[]{}));
        storageKey = decode((new byte[]{}));
        savedMessage = decode((new byte[]{}));
    }

    /**
     * Both the save and back commands arrive here.
     */
    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(baos);
            try {
                // Parsing comes first, so an empty or non-numeric field throws before any saved
                // field changes, and the save is skipped silently.
                int value = Integer.parseInt(valueField.getString());
                savedBIndex = bGroup.getSelectedIndex();
                savedCIndex = cGroup.getSelectedIndex();
                savedDIndex = dGroup.getSelectedIndex();
                savedValue = value;
                savedFlagZero = flagGroup.isSelected(0);
                savedFlagOne = flagGroup.isSelected(1);
                savedZIndex = zGroup.getSelectedIndex();
                // Record layout, which loadSettings must read in the same order: three ints, the
                // value int, two booleans, then one int, 4*4+2+4 = 22 bytes.
                stream.writeInt(savedBIndex);
                stream.writeInt(savedCIndex);
                stream.writeInt(savedDIndex);
                stream.writeInt(savedValue);
                stream.writeBoolean(savedFlagZero);
                stream.writeBoolean(savedFlagOne);
                stream.writeInt(savedZIndex);
                // toByteArray runs before the flush calls; DataOutputStream writes through to
                // baos, so all 22 bytes are already present.
                RMS.save(storageKey, baos.toByteArray());
                stream.flush();
                baos.flush();
                // The message is sent only after RMS.save returns without throwing.
                AutoPlayer.sendChatMessage(savedMessage);
            } catch (Exception e) {
            }
        }
        // Also reached after a caught save failure, so the form still closes to the game canvas.
        javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        // Same byte routine as in ModeForm: the last two bytes are a big-endian 16-bit checksum
        // over the decoded bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;

        for (int i = 0; i < length; ++i) {
            // The mask keeps the sum below 65536; for decoded bytes 2 and 3 it gives 2, then
            // 2*31+3 = 65, and an intermediate 70000 would become 4464.
            checksum = checksum * 31 + (decoded[i] & 255) & 0xffff;
        }

        // On a mismatch the label becomes the empty string instead of failing.
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Reads the 22-byte record written by a save back into the static fields; when RMS returns
     * null for the key, the fields stay as they are.
     */
    static void loadSettings() {
        byte[] bytes;
        if ((bytes = RMS.load(SettingsForm7.storageKey)) != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream stream = new DataInputStream(bais);
            // If the record is short or unreadable, fields read before the failure keep their new
            // values, later fields keep their old ones, and the exception is dropped.
            try {
                SettingsForm7.savedBIndex = stream.readInt();
                SettingsForm7.savedCIndex = stream.readInt();
                SettingsForm7.savedDIndex = stream.readInt();
                SettingsForm7.savedValue = stream.readInt();
                SettingsForm7.savedFlagZero = stream.readBoolean();
                SettingsForm7.savedFlagOne = stream.readBoolean();
                SettingsForm7.savedZIndex = stream.readInt();
                stream.close();
                bais.close();
            } catch (Exception e) {
            }
        }
    }

    static {
        // Running initStrings at class load sets storageKey before loadSettings or a save can use
        // it.
        initStrings();
    }
}

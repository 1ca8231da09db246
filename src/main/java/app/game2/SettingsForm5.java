/*
 * Shows and stores a set of options: four exclusive choices, a two-box multiple choice and a
 * numeric sample size. The static fields hold the current values. The constructor copies them into
 * the widgets, and commandAction copies the widgets back and saves them as one record under
 * recordKey. loadSettings reads that record back into the same fields, so writing and reading must
 * keep the same field order.
 */
package app.game2;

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

public class SettingsForm5
extends Form
implements CommandListener {
    /**
     * Widget texts are filled once by initLabels; a checksum mismatch leaves a label as "".
     */
    private static String bLabel;
    private static String bOptionA;
    private static String bOptionB;
    private static String bOptionC;
    private static String bOptionD;
    private static String cLabel;
    private static String cOptionA;
    private static String cOptionB;
    private static String dLabel;
    private static String dOptionA;
    private static String dOptionB;
    private static String eLabel;
    private static String eOptionA;
    private static String eOptionB;
    private static String zLabel;
    private static String zOptionA;
    private static String zOptionB;
    private static String sampleLabel;
    private static String saveLabel;
    private static String backLabel;
    private static String titleText;
    private static String recordKey;
    private static String savedMessage;
    public static int bSelection;
    public static int cSelection;
    public static int dSelection;
    public static int sampleSize;
    private static boolean eFlagA;
    public static boolean eFlagB;
    public static int zSelection;
    private ChoiceGroup bGroup;
    private ChoiceGroup cGroup;
    private ChoiceGroup dGroup;
    private TextField sampleField;
    private ChoiceGroup eGroup;
    private ChoiceGroup zGroup;
    private Command saveCommand;

    static {
        SettingsForm5.initLabels();
        // Defaults stay in use until loadSettings or a save replaces them; the int selections
        // start at zero.
        sampleSize = 5;
		eFlagA = false;
		eFlagB = false;
	}

    public SettingsForm5() {
        super(titleText);
        // zGroup is shown first in the form but written last in the saved record.
        append(zGroup = new ChoiceGroup(zLabel, 1, new String[]{zOptionA, zOptionB}, null));
        append(bGroup = new ChoiceGroup(bLabel, 1, new String[]{bOptionA, bOptionB, bOptionC, bOptionD}, null));
        append(cGroup = new ChoiceGroup(cLabel, 1, new String[]{cOptionA, cOptionB}, null));
        append(dGroup = new ChoiceGroup(dLabel, 1, new String[]{dOptionA, dOptionB}, null));
        // Type 2 makes this a MULTIPLE group, so each of its two boxes maps to its own flag,
        // eFlagA and eFlagB.
        append(eGroup = new ChoiceGroup(eLabel, 2, new String[]{eOptionA, eOptionB}, null));
        // TextField constraint 2 is NUMERIC; the 9-character limit keeps any entered number within
        // int range, though an empty field still fails to parse.
        append(sampleField = new TextField(sampleLabel, String.valueOf(sampleSize), 9, 2));
        addCommand(saveCommand = new Command(saveLabel, 4, 0));
        addCommand(new Command(backLabel, 7, 0));
        setCommandListener(this);
        bGroup.setSelectedIndex(bSelection, true);
        cGroup.setSelectedIndex(cSelection, true);
        dGroup.setSelectedIndex(dSelection, true);
        // On a MULTIPLE group, setSelectedIndex sets one box to the given state without changing
        // the other.
        eGroup.setSelectedIndex(0, eFlagA);
        eGroup.setSelectedIndex(1, eFlagB);
        zGroup.setSelectedIndex(zSelection, true);
    }

    /**
     * Decodes each label once; the texts for bOptionA, bOptionB, bOptionD, eOptionA and eOptionB
     * come from the inline arrays below.
     */
    private static void initLabels() {
        titleText = SettingsForm5.decodeString(new byte[0]);
        zLabel = SettingsForm5.decodeString(new byte[0]);
        zOptionA = SettingsForm5.decodeString(new byte[0]);
        zOptionB = SettingsForm5.decodeString(new byte[0]);
        bLabel = SettingsForm5.decodeString(new byte[0]);
        byte[] bOptionAData = new byte[]{-107, 80, 122, -17, -59, 0, -103, -98, 18, 125, -83, -68};
        bOptionA = SettingsForm5.decodeString(bOptionAData);
        byte[] bOptionBData = new byte[]{20, 1, -100, 31, -89, 0, -103, -98, 18, 125, 78, -42};
        bOptionB = SettingsForm5.decodeString(bOptionBData);
        bOptionC = SettingsForm5.decodeString(new byte[0]);
        byte[] bOptionDData = new byte[]{20, 1, -100, 31, -89, 0, -103, -98, 18, 125, 7, -39, 70, 50, -92, -105, -110, 65, -19, -27, -72, -35, -56, -128, -17, -47};
        bOptionD = SettingsForm5.decodeString(bOptionDData);
        cLabel = SettingsForm5.decodeString(new byte[0]);
        cOptionA = SettingsForm5.decodeString(new byte[0]);
        cOptionB = SettingsForm5.decodeString(new byte[0]);
        dLabel = SettingsForm5.decodeString(new byte[0]);
        dOptionA = SettingsForm5.decodeString(new byte[0]);
        dOptionB = SettingsForm5.decodeString(new byte[0]);
        eLabel = SettingsForm5.decodeString(new byte[0]);
        byte[] eOptionAData = new byte[]{-88, 80, 122, -57, -39, 0, -103, 48, 97, 97, 7, 5, 40, 117, -70, 110, -91, -1, -42, -60, 116};
        eOptionA = SettingsForm5.decodeString(eOptionAData);
        byte[] eOptionBData = new byte[]{-88, 46, -126, -14, -36, 0, -32, -99, 35, -49, -122, 7, 75, -123, -60, -61, -97, 65, -61, 122, 97, -18, -7, 90, 75, 33};
        eOptionB = SettingsForm5.decodeString(eOptionBData);
        sampleLabel = SettingsForm5.decodeString(new byte[0]);
        saveLabel = SettingsForm5.decodeString(new byte[0]);
        backLabel = SettingsForm5.decodeString(new byte[0]);
        recordKey = SettingsForm5.decodeString(new byte[0]);
        savedMessage = SettingsForm5.decodeString(new byte[0]);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                // Parsing comes first: an empty or unparsable field throws before any field
                // changes, so nothing is stored or saved and the form closes silently.
                int size = Integer.parseInt(sampleField.getString());
                bSelection = bGroup.getSelectedIndex();
                cSelection = cGroup.getSelectedIndex();
                dSelection = dGroup.getSelectedIndex();
                sampleSize = size;
                eFlagA = eGroup.isSelected(0);
                eFlagB = eGroup.isSelected(1);
                zSelection = zGroup.getSelectedIndex();
                // Record layout is four ints, two booleans and one int, in this order, 4*5 + 2 =
                // 22 bytes; loadSettings must read the same sequence.
                dataOutputStream.writeInt(bSelection);
                dataOutputStream.writeInt(cSelection);
                dataOutputStream.writeInt(dSelection);
                dataOutputStream.writeInt(sampleSize);
                dataOutputStream.writeBoolean(eFlagA);
                dataOutputStream.writeBoolean(eFlagB);
                dataOutputStream.writeInt(zSelection);
                // DataOutputStream does not buffer, so the array already holds all 22 bytes before
                // the flushes below.
                byte[] settingsData = byteArrayOutputStream.toByteArray();
                // If the save throws, the static fields keep their new values but the confirmation
                // message is skipped.
                RMS.save(recordKey, settingsData);
                dataOutputStream.flush();
                byteArrayOutputStream.flush();
                AutoPlayer.sendChat(savedMessage);
            }
            catch (Exception exception) {
            }
        }
        // Runs for Save and Back alike and returns to the game canvas even after a failed save.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Decodes an obfuscated string; returns "" when the trailing 16-bit checksum does not match
    private static String decodeString(byte[] encoded) {
        // Same scheme as ModeForm.decodeString: the trailing two bytes are a big-endian 16-bit
        // checksum of the decoded body.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[0];
		int i;
        for (i = 0; i < length; ++i) {
            // Each byte is XORed with the low byte of i*13 and with key[(i*7+3)&15], then
            // key[i&15] is subtracted, wrapping to 8 bits.
            int mixed = encoded[i] & 255 ^ i * 13 & 255;
            byte keyByte = key[i * 7 + 3 & 15];
            int xored = mixed ^ keyByte & 255;
            keyByte = key[i & 15];
            int shifted = xored - (keyByte & 255);
            decoded[i] = (byte)(shifted & 255);
        }
        i = 0;
        for (int j = 0; j < length; ++j) {
            // h = (h*31 + byte) & 65535; for example, a body of bytes 1 and 2 gives 1*31+2 = 33,
            // which is compared with encoded[length]<<8 | encoded[length+1].
            i = i * 31 + (decoded[j] & 255) & 65535;
        }
        int checksum = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
        if (i != checksum) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }

    static void loadSettings() {
        byte[] settingsData;
        // With no stored record, the defaults from the static block stay in place.
        if ((settingsData = RMS.load(recordKey)) != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(settingsData);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                // A record shorter than 22 bytes throws partway through: fields read before that
                // point keep their loaded values, the rest keep their old ones, and the error is
                // swallowed.
                bSelection = dataInputStream.readInt();
                cSelection = dataInputStream.readInt();
                dSelection = dataInputStream.readInt();
                sampleSize = dataInputStream.readInt();
                eFlagA = dataInputStream.readBoolean();
                eFlagB = dataInputStream.readBoolean();
                zSelection = dataInputStream.readInt();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            catch (Exception exception) {
            }
        }
    }

}

/*
 * Settings form for ground-item alerts, whose values live in static fields. load fills those
 * fields from a record store, the constructor copies them into its controls, commandAction writes
 * them back and persists them, and shouldAlert reads them to test a GroundItem. An on/off switch
 * plus three per-level switches each pair with a percentage threshold. The stored record holds
 * four booleans then three ints, in the order load reads them.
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

public class OptionsForm2 extends Form implements CommandListener {

    /**
     * Defaults used until load succeeds: every level alerts at 60 percent, but the master switch
     * is off.
     */
    public static boolean alertLow = true;
    public static boolean alertMid = true;
    public static boolean alertHigh = true;
    public static boolean enabled = false;
    public static int lowPercent = 60;
    public static int midPercent = 60;
    public static int highPercent = 60;
    private static String formTitle;
    private static String modeTitle;
    private static String modeItemFirst;
    private static String modeItemSecond;
    private static String rangeTitle;
    private static String rangeItemLow;
    private static String rangeItemMid;
    private static String rangeItemHigh;
    private static String lowLabel;
    private static String midLabel;
    private static String highLabel;
    private static String saveLabel;
    private static String cancelLabel;
    private static String storageKey;
    private static String savedMessage;
    private ChoiceGroup modeGroup;
    private ChoiceGroup rangeGroup;
    private TextField lowField;
    private TextField midField;
    private TextField highField;
    private Command saveCommand;

    public OptionsForm2() {
        super(formTitle);
        // Choice type 1 is EXCLUSIVE, so exactly one mode is selected; index 0 means alerts are
        // enabled.
        this.append(this.modeGroup = new ChoiceGroup(modeTitle, 1, new String[]{modeItemFirst, modeItemSecond}, null));
        this.append(this.rangeGroup = new ChoiceGroup(rangeTitle, 2, new String[]{rangeItemLow, rangeItemMid, rangeItemHigh}, null));
        // Each field takes at most three characters under the NUMERIC constraint (2), for example
        // 60 or 100.
        this.append(this.lowField = new TextField(lowLabel, String.valueOf(lowPercent), 3, 2));
        this.append(this.midField = new TextField(midLabel, String.valueOf(midPercent), 3, 2));
        this.append(this.highField = new TextField(highLabel, String.valueOf(highPercent), 3, 2));
        // Command type 4 is OK and 7 is EXIT; both reach commandAction, which returns to the game
        // canvas either way.
        this.addCommand(this.saveCommand = new Command(saveLabel, 4, 244));
        this.addCommand(new Command(cancelLabel, 7, 244));
        this.setCommandListener(this);
        ChoiceGroup group;
        (group = this.modeGroup).setSelectedIndex(enabled ? 0 : 1, true);
        // On a MULTIPLE group, setSelectedIndex sets each box to the given flag instead of moving
        // a single selection.
        this.rangeGroup.setSelectedIndex(0, alertLow);
        this.rangeGroup.setSelectedIndex(1, alertMid);
        this.rangeGroup.setSelectedIndex(2, alertHigh);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            try {
                // All three fields are parsed before any static is changed. An empty or
                // non-numeric entry throws, is caught below, and leaves every setting and the
                // stored record as they were.
                int newLowPercent = Integer.parseInt(this.lowField.getString());
                int newMidPercent = Integer.parseInt(this.midField.getString());
                int newHighPercent = Integer.parseInt(this.highField.getString());
                enabled = this.modeGroup.getSelectedIndex() == 0;
                alertLow = this.rangeGroup.isSelected(0);
                alertMid = this.rangeGroup.isSelected(1);
                alertHigh = this.rangeGroup.isSelected(2);
                lowPercent = newLowPercent;
                midPercent = newMidPercent;
                highPercent = newHighPercent;
                // Write order must match the read order in load: four one-byte booleans, then
                // three four-byte ints, 16 bytes in all.
                dataStream.writeBoolean(enabled);
                dataStream.writeBoolean(alertLow);
                dataStream.writeBoolean(alertMid);
                dataStream.writeBoolean(alertHigh);
                dataStream.writeInt(lowPercent);
                dataStream.writeInt(midPercent);
                dataStream.writeInt(highPercent);
                RMS.write(storageKey, byteStream.toByteArray());
                dataStream.flush();
                byteStream.flush();
                AutoPlayer.sendChat(savedMessage);
            } catch (Exception e) {
            }
        }
        // Runs for save and cancel alike, including after a save that threw.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    static void load() {
        byte[] data;
        // With no stored record, the current values stay in place.
        if ((data = RMS.read(storageKey)) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            try {
                // If the record is shorter than expected, reading stops with an exception; fields
                // already read keep their new values and the rest keep their old ones.
                enabled = dataStream.readBoolean();
                alertLow = dataStream.readBoolean();
                alertMid = dataStream.readBoolean();
                alertHigh = dataStream.readBoolean();
                lowPercent = dataStream.readInt();
                midPercent = dataStream.readInt();
                highPercent = dataStream.readInt();
                dataStream.close();
                byteStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * False when item is null or alerts are off. Otherwise item.alertLevel 0, 1 or 2 picks the
     * matching switch and percentage, and any other level gives false. The test is amount at most
     * maxAmount times percent/100, so with maxAmount 500 at 60 percent, an amount of 300 alerts
     * and 301 does not.
     */
    public static boolean shouldAlert(GroundItem item) {
        return item != null && enabled
                ? (item.alertLevel == 0 && alertLow && (double) item.amount <= (double) item.maxAmount * ((double) lowPercent / 100D)
                ? true : (item.alertLevel == 1 && alertMid && (double) item.amount <= (double) item.maxAmount
                * ((double) midPercent / 100D)
                ? true : item.alertLevel == 2 && alertHigh && (double) item.amount <= (double) item.maxAmount
                * ((double) highPercent / 100D)))
                : false;
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
    private static String decodeLabel(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        for (int index = 0; index < length; index++) {
            decoded[index] = (byte) ((data[index] & 0xFF ^ index * 13 & 0xFF ^ key[index * 7 + 3 & 0xF] & 0xFF) - (key[index & 0xF] & 0xFF) & 0xFF);
        }
        // A 16-bit hash, built by multiplying by 31 and adding each decoded byte, is compared with
        // the last two input bytes read big-endian. A mismatch or a failed UTF-8 conversion yields
        // an empty string.
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            checksum = checksum * 31 + (decoded[index] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((data[length] & 0xFF) << 8 | data[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // Runs once at class load, so the labels and the record name are set before the
        // constructor, load or commandAction use them.
        initStrings();
    }

    private static void initStrings() {
        formTitle = decodeLabel(new byte[]{});

        modeTitle = decodeLabel(new byte[]{});
        modeItemFirst = decodeLabel(new byte[]{});
        modeItemSecond = decodeLabel(new byte[]{});

        rangeTitle = decodeLabel(new byte[]{});
        rangeItemLow = decodeLabel(new byte[]{});
        rangeItemMid = decodeLabel(new byte[]{});
        rangeItemHigh = decodeLabel(new byte[]{});

        lowLabel = decodeLabel(new byte[]{});
        midLabel = decodeLabel(new byte[]{});
        highLabel = decodeLabel(new byte[]{});

        saveLabel = decodeLabel(new byte[]{});
        cancelLabel = decodeLabel(new byte[]{});

        storageKey = decodeLabel(new byte[]{});
        savedMessage = decodeLabel(new byte[]{});
    }
}

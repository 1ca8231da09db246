/*
 * Edits, checks and stores a set of game settings kept in public static fields that other code
 * reads directly. loadSettings fills those statics from a record store entry in a fixed binary
 * order and then builds the single form instance, whose constructor copies the statics into text
 * fields and choice groups. On the save command, commandAction parses the numeric fields, checks
 * the time and capacity, copies the values back into the statics, writes them in the same order
 * and returns the display to the game canvas. Labels and the record key come from encoded byte
 * arrays through decode when the class loads.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Settings screen that also acts as its own CommandListener, so save and cancel are handled in
 * commandAction.
 */
public final class SettingsForm2 extends Form implements CommandListener {

    /**
     * Replaced by a new form on each loadSettings call; null before the first call.
     */
    private static SettingsForm2 instance;
    /**
     * Record store key used for loading, saving and deleting a record that fails to read.
     */
    private static String settingsKey;
    private static String title;
    private static String sizeLabel;
    private static String repeatLabel;
    private static String timeModeLabel;
    private static String timeModeCustom;
    private static String timeModeDefault;
    private static String hourLabel;
    private static String minuteLabel;
    private static String delayLabel;
    private static String nameLabel;
    private static String capacityLabel;
    private static String rateLabel;
    private static String minValueLabel;
    private static String maxValueLabel;
    private static String limitLabel;
    private static String modeAGroupLabel;
    private static String modeAOptionOne;
    private static String modeAOptionTwo;
    private static String modeAOptionThree;
    private static String modeAOptionFour;
    private static String modeAOptionFive;
    private static String modeAOptionSix;
    private static String modeBGroupLabel;
    private static String modeBOptionOne;
    private static String modeBOptionTwo;
    private static String modeBOptionThree;
    private static String modeCGroupLabel;
    private static String flagGroupLabel;
    private static String flagOptionOne;
    private static String flagOptionTwo;
    private static String flagOptionThree;
    private static String modeDLabel;
    private static String modeDOptionOne;
    private static String modeDOptionTwo;
    private static String levelLabel;
    private static String singleOptionLabel;
    private static String singleOptionText;
    private static String saveLabel;
    private static String cancelLabel;
    private static String errorTitle;
    private static String minuteErrorText;
    private static String hourErrorText;
    private static String invalidErrorText;
    /**
     * Passed to AutoPlayer.sendChat after a successful save.
     */
    private static String refreshTarget;
    private static String saveErrorText;

    static {
        // Runs before any instance can exist, so the constructor always finds its labels set.
        initStrings();
    }

    private final TextField hourField;
    private final TextField minuteField;
    private final TextField delayField;
    private final TextField nameField;
    private final TextField capacityField;
    private final TextField rateField;
    private final TextField minValueField;
    private final TextField maxValueField;
    private final TextField limitField;
    private final TextField sizeField;
    private final TextField repeatField;
    private final TextField levelField;
    /**
     * Index 0 means custom time taken from the hour and minute fields, index 1 the default; the
     * constructor and commandAction both map useCustomTime onto this index.
     */
    private final ChoiceGroup timeModeGroup;
    private final ChoiceGroup modeAGroup;
    private final ChoiceGroup modeBGroup;
    private final ChoiceGroup modeCGroup;
    private final ChoiceGroup modeDGroup;
    private final ChoiceGroup flagGroup;
    private final Command saveCommand;
    /**
     * Public static settings: these defaults hold until loadSettings reads a record, and every one
     * of them is written back in commandAction.
     */
    public static String nameText = "";
    public static int capacity = 72;
    public static int rate = 22;
    public static int minValue = -1;
    public static int maxValue = -1;
    public static int alarmHour = -1;
    public static int alarmMinute = -1;
    public static byte sizeCode = 5;
    public static int repeatCount = 7;
    /**
     * Set to -1 on save when Location rejects the entered value.
     */
    public static short limitValue = -1;
    public static int delayMs = 1000;
    public static boolean useCustomTime = false;
    public static byte modeA = 2;
    public static byte modeB = 0;
    public static byte modeC = 0;
    public static byte modeD = 0;
    /**
     * Clamped to at most 6 on save.
     */
    public static byte level = 0;
    /**
     * MULTIPLE group with one entry; its selection state at index 0 becomes flagOption on save.
     */
    private final ChoiceGroup singleOptionGroup;
    public static boolean flagOption = false;
    public static boolean option0Enabled = false;
    public static boolean option1Enabled = true;
    public static boolean option2Enabled = false;

    /**
     * Each text field starts with the decimal text of its static, and constraint 2 is NUMERIC
     * while 0 is ANY; the initial text must fit maxSize (capacity 72 fits 3 characters), since
     * TextField throws IllegalArgumentException for longer text.
     */
    private SettingsForm2() {
        super(title);

        // ChoiceGroup type 1 is EXCLUSIVE (one choice) and type 2 is MULTIPLE (independent check
        // boxes).
        append(timeModeGroup = new ChoiceGroup(timeModeLabel, 1,
                new String[]{timeModeCustom, timeModeDefault}, null));
        append(hourField = new TextField(hourLabel, "" + alarmHour, 2, 2));
        append(minuteField = new TextField(minuteLabel, "" + alarmMinute, 2, 2));
        append(delayField = new TextField(delayLabel, "" + delayMs, 10, 2));
        append(nameField = new TextField(nameLabel, nameText, 32, 0));
        append(capacityField = new TextField(capacityLabel, "" + capacity, 3, 2));
        append(rateField = new TextField(rateLabel, "" + rate, 3, 2));
        append(minValueField = new TextField(minValueLabel, "" + minValue, 3, 2));
        append(maxValueField = new TextField(maxValueLabel, "" + maxValue, 3, 0));
        append(limitField = new TextField(limitLabel, "" + limitValue, 3, 2));
        append(modeAGroup = new ChoiceGroup(modeAGroupLabel, 1,
                new String[]{modeAOptionOne, modeAOptionTwo, modeAOptionThree, modeAOptionFour, modeAOptionFive, modeAOptionSix}, null));
        append(modeBGroup = new ChoiceGroup(modeBGroupLabel, 1,
                new String[]{modeBOptionOne, modeBOptionTwo, modeBOptionThree}, null));
        append(modeCGroup = new ChoiceGroup(modeCGroupLabel, 1,
                new String[]{modeBOptionTwo, modeBOptionOne}, null));
        append(flagGroup = new ChoiceGroup(flagGroupLabel, 2,
                new String[]{flagOptionOne, flagOptionTwo, flagOptionThree}, null));
        append(modeDGroup = new ChoiceGroup(modeDLabel, 1,
                new String[]{modeDOptionOne, modeDOptionTwo}, null));
        append(levelField = new TextField(levelLabel, "" + level, 1, 2));
        singleOptionGroup = new ChoiceGroup(singleOptionLabel, 2,
                new String[]{singleOptionText}, null);
        // The appends above fill indices 0 to 15, so inserting at 12 places the size field right
        // after modeBGroup and pushes modeCGroup down; the repeat field then goes at 13, just
        // after it.
        super.insert(12, sizeField = new TextField(sizeLabel, "" + sizeCode, 2, 2));

        super.insert(13, repeatField = new TextField(repeatLabel, "" + repeatCount, 2, 2));

        // OK / cancel commands (CommandListener -> commandAction)
        super.addCommand(saveCommand = new Command(saveLabel, 4, 1));
        // Command type 4 is OK and 3 is CANCEL; only the save command is kept in a field, so
        // commandAction treats any other command as leaving without saving.
        super.addCommand(new Command(cancelLabel, 3, 1));
        super.setCommandListener(this);

        // Stored mode bytes must lie within each group's size (modeA 0 to 5, modeB 0 to 2, modeC
        // and modeD 0 to 1), or setSelectedIndex throws IndexOutOfBoundsException.
        timeModeGroup.setSelectedIndex(useCustomTime ? 0 : 1, true);
        modeAGroup.setSelectedIndex(modeA, true);
        modeBGroup.setSelectedIndex(modeB, true);
        modeCGroup.setSelectedIndex(modeC, true);
        modeDGroup.setSelectedIndex(modeD, true);
        singleOptionGroup.setSelectedIndex(0, flagOption);
        flagGroup.setSelectedIndex(0, option0Enabled);
        flagGroup.setSelectedIndex(1, option1Enabled);
        flagGroup.setSelectedIndex(2, option2Enabled);
    }

    /**
     * Reads the stored record, when one exists, into the statics and then builds the form, so it
     * must run before getInstance is used.
     */
    public static void loadSettings() {
        byte[] data=RMS.loadRMS(settingsKey);
            if (data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bais);
            try {

                // The read order here must match the write order in commandAction exactly; moving
                // one read shifts every later value.
                nameText = in.readUTF();
                capacity = in.readInt();
                rate = in.readInt();
                minValue = in.readInt();
                maxValue = in.readInt();
                delayMs = in.readInt();
                alarmHour = in.readInt();
                alarmMinute = in.readInt();
                useCustomTime = in.readBoolean();
                limitValue = in.readShort();
                modeA = in.readByte();
                modeB = in.readByte();
                sizeCode = in.readByte();
                 modeC = in.readByte();
                 repeatCount = in.readInt();
                 modeD = in.readByte();
                 flagOption = in.readBoolean();
                    level = in.readByte();

                    option0Enabled = in.readBoolean();
                    option1Enabled = in.readBoolean();
                    // older records end before this flag
                    try {
                    option2Enabled = in.readBoolean();
                    } catch (EOFException eOFException) {
                                option2Enabled = false;
                                }
            } catch (Exception e) {
                // Any other read failure calls RMS.deleteRMS on the key; fields read before the
                // failure keep the values they were given.
                RMS.deleteRMS(settingsKey);
            }finally{
                    try{
                    in.close();
                    bais.close();
                    }catch(IOException io){}
                
            }
        }
        // Built after the reads so the constructor shows the loaded values.
        instance = new SettingsForm2();

    }
    /**
     * Returns null until loadSettings has run.
     */
    public static SettingsForm2 getInstance() {
        return instance;
    }

    /**
     * Fills every label, message and the record key; called once from the static initializer.
     */
    private static void initStrings() {
        settingsKey = decode(new byte[]{});
        title = decode(new byte[]{});
        sizeLabel = decode(new byte[]{});
        repeatLabel = decode(new byte[]{});
        timeModeLabel = decode(new byte[]{});
        timeModeCustom = decode(new byte[]{});
        timeModeDefault = decode(new byte[]{});
        hourLabel = decode(new byte[]{});
        minuteLabel = decode(new byte[]{});
        delayLabel = decode(new byte[]{});
        nameLabel = decode(new byte[]{});
        capacityLabel = decode(new byte[]{});
        rateLabel = decode(new byte[]{});
        minValueLabel = decode(new byte[]{});
        maxValueLabel = decode(new byte[]{});
        limitLabel = decode(new byte[]{});
        modeAGroupLabel = decode(new byte[]{});
        modeAOptionOne = decode(new byte[]{});
        modeAOptionTwo = decode(new byte[]{});
        modeAOptionThree = decode(new byte[]{});
        modeAOptionFour = decode(new byte[]{});
        modeAOptionFive = decode(new byte[]{});
        modeAOptionSix = decode(new byte[]{});
        modeBGroupLabel = decode(new byte[]{});
        modeBOptionOne = decode(new byte[]{});
        modeBOptionTwo = decode(new byte[]{});
        modeBOptionThree = decode(new byte[]{});
        modeCGroupLabel = decode(new byte[]{});
        flagGroupLabel = decode(new byte[]{});
        flagOptionOne = decode(new byte[]{});
        flagOptionTwo = decode(new byte[]{});
        flagOptionThree = decode(new byte[]{});
        modeDLabel = decode(new byte[]{});
        modeDOptionOne = decode(new byte[]{});
        modeDOptionTwo = decode(new byte[]{});
        levelLabel = decode(new byte[]{});
        singleOptionLabel = decode(new byte[]{});
        singleOptionText = decode(new byte[]{});
        saveLabel = decode(new byte[]{});
        cancelLabel = decode(new byte[]{});
        errorTitle = decode(new byte[]{});
        minuteErrorText = decode(new byte[]{});
        hourErrorText = decode(new byte[]{});
        invalidErrorText = decode(new byte[]{});
        refreshTarget = decode(new byte[]{});
        saveErrorText = decode(new byte[]{});
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            try {
                // Starts from the stored time, so with the default time mode the hour and minute
                // fields are ignored and the stored values are kept.
                int hour = alarmHour, minute = alarmMinute;
                boolean customTime = timeModeGroup.getSelectedIndex() == 0;
                if (customTime) {
                    hour = Integer.parseInt(hourField.getString());
                    minute = Integer.parseInt(minuteField.getString());
                    // An hour of 24 shows the hour alert and returns before the minute is checked;
                    // setting an Alert as current returns to this form when it is dismissed, so
                    // the user can correct it.
                    if (hour < 0 || hour > 23) {
                        Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, hourErrorText, null, AlertType.ERROR));
                        return;
                    }

                    if (minute < 0 || minute > 59) {
                        Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, minuteErrorText, null, AlertType.ERROR));
                        return;
                    }
                }

                // Non-numeric or out-of-range text throws NumberFormatException, caught below as a
                // save error before any static changes; for example a size of 200 exceeds the byte
                // limit of 127.
                int delay = Integer.parseInt(delayField.getString());
                short limit = Short.parseShort(limitField.getString());
                byte size = Byte.parseByte(sizeField.getString());
                int repeat = Integer.parseInt(repeatField.getString());
                int cap = Integer.parseInt(capacityField.getString());
                int rateValue = Integer.parseInt(rateField.getString());
                int min = Integer.parseInt(minValueField.getString());
                int max = Integer.parseInt(maxValueField.getString());
                byte levelValue = Byte.parseByte(levelField.getString());

                // No static is assigned unless Location.isValid accepts the parsed capacity;
                // otherwise the invalid-value alert is shown.
                if (Location.isValid(cap)) {
                    useCustomTime = customTime;
                    alarmHour = hour;
                    alarmMinute = minute;
                    delayMs = delay;
                    limitValue = limit;
                    // Mode bytes are the selected indices of their exclusive groups, which the
                    // constructor uses again as selection indices.
                    modeA = (byte) modeAGroup.getSelectedIndex();
                    modeB = (byte) modeBGroup.getSelectedIndex();
                    sizeCode = size;
                    repeatCount = repeat;

                    // The name is stored without leading or trailing spaces.
                    nameText = nameField.getString().trim();
                    capacity = cap;
                    rate = rateValue;
                    minValue = min;
                    maxValue = max;

                    modeC = (byte) modeCGroup.getSelectedIndex();
                    modeD = (byte) modeDGroup.getSelectedIndex();

                    flagOption = singleOptionGroup.isSelected(0);
                    level = levelValue;

                    option0Enabled = flagGroup.isSelected(0);
                    option1Enabled = flagGroup.isSelected(1);
                    option2Enabled = flagGroup.isSelected(2);

                    // A level entered as 9 is stored as 6; the one-character field limits entry to
                    // a single digit.
                    if (level > 6) {
                        level = 6;
                    }

                    // Enabling flagOption turns off AutoPlayer.chatView when one exists; disabling
                    // it does not turn the view back on.
                    if (flagOption && AutoPlayer.chatView != null) {
                        AutoPlayer.chatView.enabled = false;
                    }


                    // A capacity of 0 that passed the check is stored as -1.
                    if (capacity == 0) {
                        capacity = -1;
                    }

                    // limitValue becomes -1 only when both Location checks reject it; a value
                    // accepted by either one is kept.
                    if (!Location.isAllowed(limitValue)) {
                        if (!Location.isValid(limitValue)) {
                            limitValue = -1;
                        }
                    }


                    // Serializes the statics in the order loadSettings reads them, ending with
                    // option2Enabled.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(baos);
                    try {
                        out.writeUTF(nameText);
                        out.writeInt(capacity);
                        out.writeInt(rate);
                        out.writeInt(minValue);
                        out.writeInt(maxValue);
                        out.writeInt(delayMs);
                        out.writeInt(alarmHour);
                        out.writeInt(alarmMinute);
                        out.writeBoolean(useCustomTime);
                        out.writeShort(limitValue);
                        out.writeByte(modeA);
                        out.writeByte(modeB);
                        out.writeByte(sizeCode);
                        out.writeByte(modeC);
                        out.writeInt(repeatCount);
                        out.writeByte(modeD);
                        out.writeBoolean(flagOption);
                        out.writeByte(level);

                        out.writeBoolean(option0Enabled);
                        out.writeBoolean(option1Enabled);
                        out.writeBoolean(option2Enabled);

                        // AutoPlayer.focusedPanelF is reset and the refresh message is sent only
                        // after saveRMS returns without throwing.
                        RMS.saveRMS(settingsKey, baos.toByteArray());
                        AutoPlayer.focusedPanelF = -1;
                        AutoPlayer.sendChat(refreshTarget);

                        out.flush();
                        baos.flush();
                    } catch (Exception ex) {
                        // On a write or save failure the statics already hold the new values, but
                        // the form stays open behind the error alert.
                        Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, saveErrorText, null, AlertType.ERROR));
                        return;
                    } finally {
                        try {
                            baos.close();
                            out.close();
                        } catch (IOException ex) {
                        }
                    }

                } else {
                    // Reached when Location.isValid rejects the capacity; nothing has been
                    // changed.
                    Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, invalidErrorText, null, AlertType.ERROR));
                    return;
                }
            } catch (Exception ex) {
                // Catches the parse failures above, among others, and keeps the form open.
                Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, saveErrorText, null, AlertType.ERROR));
                return;
            }

        }
        // Reached on cancel, on any command other than save, and after a successful save.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        // The last two bytes hold a big-endian checksum, and the first len bytes are the payload.
        int len = data.length - 2;
        byte[] d = new byte[len];
        byte[] key = new byte[]{};
        // Each payload byte is XORed with the low 8 bits of i*13, then XORed with the key byte at
        // (i*7+3)&0x0F, then has the key byte at i&0x0F subtracted, keeping only the low 8 bits;
        // key indices stay within 0 to 15.
        for (int i = 0; i < len; i++) {
            int x = data[i] & 0xFF;
            x ^= (i * 13) & 0xFF;
            x ^= (key[(i * 7 + 3) & 0x0F] & 0xFF);
            x -= (key[i & 0x0F] & 0xFF);
            d[i] = (byte) (x & 0xFF);
        }
        int expect = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        int sum = 0;
        // Rolling 16-bit hash, sum = (sum*31 + byte) mod 65536; decoded bytes 1 then 2 give 1 and
        // then 33, so the trailing bytes would need to be 0x00 and 0x21 to pass.
        for (int i = 0; i < len; i++) {
            sum = (sum * 31 + (d[i] & 0xFF)) & 0xFFFF;
        }
        // A mismatch yields an empty string instead of throwing, so a bad label shows up as blank
        // text.
        if (sum != expect) {
            return "";
        }
        try {
            // An UnsupportedEncodingException or other decoding failure also yields an empty
            // string.
            return new String(d, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

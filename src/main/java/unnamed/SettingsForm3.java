/*
 * Keeps a set of game settings in public static fields, shows them on a form for editing, and
 * stores them as one binary record through RMS under saveKey. loadSettings must run first: it
 * fills the statics from the stored record and then builds the single form, which getInstance
 * returns (null before that call). The constructor copies the current static values into the
 * fields and choice groups. On OK, commandAction parses and checks every field, writes the values
 * back into the statics, serializes them in the same order loadSettings reads them, and saves the
 * record. OK and Cancel both return to MainScreen.instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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
 * Implements its own CommandListener, so OK and Cancel from this form are handled by commandAction
 * below.
 */
public final class SettingsForm3 extends Form implements CommandListener {
    //---------------------------------------------------------
    //  基础配置
    //---------------------------------------------------------

    private static SettingsForm3 instance;

    /**
     * RMS record key that both loadSettings and commandAction use, so the read and write sides
     * always reach the same record.
     */
    private static String saveKey;
    private static String titleText;
    private static String emptyText;
    private static String fieldTextValue3;

    private static String timeModeLabel;
    private static String timeModeOn;
    private static String timeModeOff;
    private static String startHourLabel;
    private static String startMinuteLabel;
    private static String delayLabel;
    private static String nameLabel;
    private static String sizeLabel;
    private static String countLabel;
    private static String offsetLabel;
    private static String thresholdLabel;
    private static String rangeLabel;

    private static String kindLabel;
    private static String kindOptionA;
    private static String kindOptionB;
    private static String kindOptionC;
    private static String kindOptionD;
    private static String kindOptionE;
    private static String kindOptionF;

    private static String modeLabel;
    private static String modeOptionA;
    private static String modeOptionB;
    private static String modeOptionC;

    private static String groupLabel;
    private static String flagLabel;
    private static String flagOptionA;
    private static String optionNameC;
    private static String flagOptionC;

    private static String selectGroupLabel;
    private static String selectOptionA;
    private static String optionNameB;

    private static String maxLevelLabel;
    private static String optionLabel;
    private static String optionOnlyItem;

    private static String okCommandLabel;
    private static String cancelCommandLabel;

    private static String errorTitle;
    private static String minuteRangeError;
    private static String hourRangeError;
    private static String levelRangeError;
    private static String saveNotice;
    private static String saveErrorText;

    static {
        // Static initializers run in textual order, so every label and message string is assigned
        // before the setting defaults below and before any form is built.
        initStrings();
    }

    //---------------------------------------------------------
    //  通用开关/策略配置
    //---------------------------------------------------------
    public static boolean timeModeEnabled = false;
    /**
     * Defaults used when no record exists. loadSettings overwrites them, and a successful OK
     * overwrites them again. The -1 values appear to mean "unset", and commandAction also maps a
     * size of 0 and a rejected range to -1.
     */
    public static String nameText = "";
    public static int sizeValue = 72;
    public static int countLimit = 22;
    public static int offsetValue = -1;
    public static int thresholdValue = -1;
    public static int delayMillis = 1000;
    public static int startHour = -1;
    public static int startMinute = -1;
    public static short rangeShort = -1;
    public static byte modeIndex = 0;
    public static byte levelByte = 5;
    public static int repeatCount = 7;
    public static byte kindIndex = 2;
    public static byte groupIndex = 0;
    public static byte selectIndex = 0;
    public static boolean optionEnabled = false;
    public static byte maxLevel = 0;

    public static boolean optionZeroEnabled = false;
    public static boolean optionOneEnabled = true;
    public static boolean optionTwoEnabled = false;

    //---------------------------------------------------------
    //  UI组件
    //---------------------------------------------------------
    private final ChoiceGroup timeModeGroup;
    private final TextField startHourField;
    private final TextField startMinuteField;
    private final TextField delayField;
    private final TextField nameField;
    private final TextField sizeField;
    private final TextField countField;
    private final TextField offsetField;
    private final TextField thresholdField;
    private final TextField rangeField;
    /**
     * Built in a field initializer, which runs right after super(titleText) and before the
     * constructor body. Both fields start from the static values as they are at that moment. The
     * two-character limit caps entries at two digits.
     */
    private final TextField levelField = new TextField(emptyText, String.valueOf(levelByte), 2, TextField.NUMERIC);
    private final TextField repeatField = new TextField(fieldTextValue3, String.valueOf(repeatCount), 2, TextField.NUMERIC);
    private final ChoiceGroup kindGroup;
    private final ChoiceGroup modeGroup;
    private final ChoiceGroup groupGroup;
    private final ChoiceGroup flagGroup;
    private final ChoiceGroup selectGroup;
    private final ChoiceGroup optionGroup;
    private final TextField maxLevelField;
    private final Command okCommand;

    //=========================================================
    //  私有构造
    //=========================================================
    private SettingsForm3() {
        // Items are appended in a fixed order, and the later insert calls depend on those
        // positions.
        super(titleText);

        // 时间模式: 开启/关闭
        timeModeGroup = new ChoiceGroup(
            timeModeLabel, ChoiceGroup.EXCLUSIVE,
            new String[]{timeModeOn, timeModeOff}, null
        );
        append(timeModeGroup);

        // 起始小时
        startHourField = new TextField(startHourLabel, String.valueOf(startHour), 2, TextField.NUMERIC);
        append(startHourField);

        // 起始分钟
        startMinuteField = new TextField(startMinuteLabel, String.valueOf(startMinute), 2, TextField.NUMERIC);
        append(startMinuteField);

        delayField = new TextField(delayLabel, String.valueOf(delayMillis), 10, TextField.NUMERIC);
        append(delayField);

        nameField = new TextField(nameLabel, nameText, 32, TextField.ANY);
        append(nameField);

        sizeField = new TextField(sizeLabel, String.valueOf(sizeValue), 3, TextField.NUMERIC);
        append(sizeField);

        countField = new TextField(countLabel, String.valueOf(countLimit), 3, TextField.NUMERIC);
        append(countField);

        offsetField = new TextField(offsetLabel, String.valueOf(offsetValue), 3, TextField.NUMERIC);
        append(offsetField);

        thresholdField = new TextField(thresholdLabel, String.valueOf(thresholdValue), 3, TextField.ANY);
        append(thresholdField);

        rangeField = new TextField(rangeLabel, String.valueOf(rangeShort), 3, TextField.NUMERIC);
        append(rangeField);

        kindGroup = new ChoiceGroup(
            kindLabel, ChoiceGroup.EXCLUSIVE,
            new String[]{kindOptionA, kindOptionB, kindOptionC, kindOptionD, kindOptionE, kindOptionF}, null
        );
        append(kindGroup);

        modeGroup = new ChoiceGroup(
            modeLabel, ChoiceGroup.EXCLUSIVE,
            new String[]{modeOptionA, modeOptionB, modeOptionC}, null
        );
        append(modeGroup);

        groupGroup = new ChoiceGroup(
            groupLabel, ChoiceGroup.EXCLUSIVE,
            new String[]{modeOptionB, modeOptionA}, null
        );
        append(groupGroup);

        flagGroup = new ChoiceGroup(
            flagLabel, ChoiceGroup.MULTIPLE,
            new String[]{flagOptionA, optionNameC, flagOptionC}, null
        );
        append(flagGroup);

        selectGroup = new ChoiceGroup(
            selectGroupLabel, ChoiceGroup.EXCLUSIVE,
            new String[]{selectOptionA, optionNameB}, null
        );
        append(selectGroup);

        // Only one character is allowed, so the entry is a single digit 0–9. commandAction then
        // caps the stored value at 6.
        maxLevelField = new TextField(maxLevelLabel, String.valueOf(maxLevel), 1, TextField.NUMERIC);
        append(maxLevelField);

        // 创建但不加入表单
        optionGroup = new ChoiceGroup(
            optionLabel, ChoiceGroup.MULTIPLE,
            new String[]{optionOnlyItem}, null
        );
        // With 16 items appended, position 12 is groupGroup. Inserting levelField there and then
        // repeatField at 13 places both between modeGroup and groupGroup. The final order is
        // mode(11), level(12), repeat(13), group(14), flag(15), select(16), maxLevel(17).
        super.insert(12, levelField);
        super.insert(13, repeatField);

        // The OK command object is kept in a field because commandAction tells it apart from
        // Cancel by identity.
        okCommand = new Command(okCommandLabel, Command.OK, 1);
        super.addCommand(okCommand);
        super.addCommand(new Command(cancelCommandLabel, Command.CANCEL, 1));
        super.setCommandListener(this);

        // 初始化选中项
        timeModeGroup.setSelectedIndex(timeModeEnabled ? 0 : 1, true);
        kindGroup.setSelectedIndex(kindIndex, true);
        modeGroup.setSelectedIndex(modeIndex, true);
        groupGroup.setSelectedIndex(groupIndex, true);
        selectGroup.setSelectedIndex(selectIndex, true);
        optionGroup.setSelectedIndex(0, optionEnabled);
        flagGroup.setSelectedIndex(0, optionZeroEnabled);
        flagGroup.setSelectedIndex(1, optionOneEnabled);
        flagGroup.setSelectedIndex(2, optionTwoEnabled);
    }

    //=========================================================
    //  从RMS加载设置
    //=========================================================
    public static void loadSettings() {
        // When no record exists, data is null and the statics keep their defaults or whatever
        // values they already hold.
        byte[] data = RMS.loadRMS(saveKey);
        if (data != null) {
            java.io.ByteArrayInputStream byteIn = new java.io.ByteArrayInputStream(data);
            java.io.DataInputStream dataIn = new java.io.DataInputStream(byteIn);
            try {
                // The read order and types must match the write sequence in commandAction exactly.
                // Changing either side without the other shifts every later field.
                nameText = dataIn.readUTF();
                sizeValue = dataIn.readInt();
                countLimit = dataIn.readInt();
                offsetValue = dataIn.readInt();
                thresholdValue = dataIn.readInt();
                delayMillis = dataIn.readInt();
                startHour = dataIn.readInt();
                startMinute = dataIn.readInt();
                timeModeEnabled = dataIn.readBoolean();
                rangeShort = dataIn.readShort();
                kindIndex = dataIn.readByte();
                modeIndex = dataIn.readByte();
                levelByte = dataIn.readByte();
                groupIndex = dataIn.readByte();
                repeatCount = dataIn.readInt();
                selectIndex = dataIn.readByte();
                optionEnabled = dataIn.readBoolean();
                maxLevel = dataIn.readByte();
                optionZeroEnabled = dataIn.readBoolean();
                optionOneEnabled = dataIn.readBoolean();
                // optionTwoEnabled is the last value written. A record that ends just before it
                // still loads, and the flag falls back to false.
                try {
                    optionTwoEnabled = dataIn.readBoolean();
                } catch (java.io.EOFException eofEx) {
                    optionTwoEnabled = false;
                }
            } catch (Exception ex) {
                // Any other read failure discards the stored record. Fields assigned before the
                // failure keep their new values, so the statics may mix stored and default values.
                RMS.deleteRMS(saveKey);
            } finally {
                try {
                    dataIn.close();
                    byteIn.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        // The form is built after loading, whether or not loading worked, so the constructor sees
        // the final static values. Each call replaces the previous instance.
        instance = new SettingsForm3();
    }

    //=========================================================
    //  获取单例
    //=========================================================
    public static SettingsForm3 getInstance() {
        return instance;
    }

    private static void initStrings() {
        // Every label, message and the record key are produced by decodeString from embedded byte
        // arrays. If a checksum fails, that string becomes empty.
        saveKey = decodeString(new byte[]{});
        titleText = decodeString(new byte[]{});
        emptyText = decodeString(new byte[]{});
        fieldTextValue3 = decodeString(new byte[]{});
        timeModeLabel = decodeString(new byte[]{});
        timeModeOn = decodeString(new byte[]{});
        timeModeOff = decodeString(new byte[]{});
        startHourLabel = decodeString(new byte[]{});
        startMinuteLabel = decodeString(new byte[]{});
        delayLabel = decodeString(new byte[]{});
        nameLabel = decodeString(new byte[]{});
        sizeLabel = decodeString(new byte[]{});
        countLabel = decodeString(new byte[]{});
        offsetLabel = decodeString(new byte[]{});
        thresholdLabel = decodeString(new byte[]{});
        rangeLabel = decodeString(new byte[]{});
        kindLabel = decodeString(new byte[]{});
        kindOptionA = decodeString(new byte[]{});
        kindOptionB = decodeString(new byte[]{});
        kindOptionC = decodeString(new byte[]{});
        kindOptionD = decodeString(new byte[]{});
        kindOptionE = decodeString(new byte[]{});
        kindOptionF = decodeString(new byte[]{});
        modeLabel = decodeString(new byte[]{});
        modeOptionA = decodeString(new byte[]{});
        modeOptionB = decodeString(new byte[]{});
        modeOptionC = decodeString(new byte[]{});
        groupLabel = decodeString(new byte[]{});
        flagLabel = decodeString(new byte[]{});
        flagOptionA = decodeString(new byte[]{});
        optionNameC = decodeString(new byte[]{});
        flagOptionC = decodeString(new byte[]{});
        selectGroupLabel = decodeString(new byte[]{});
        selectOptionA = decodeString(new byte[]{});
        optionNameB = decodeString(new byte[]{});
        maxLevelLabel = decodeString(new byte[]{});
        optionLabel = decodeString(new byte[]{});
        optionOnlyItem = decodeString(new byte[]{});
        okCommandLabel = decodeString(new byte[]{});
        cancelCommandLabel = decodeString(new byte[]{});
        errorTitle = decodeString(new byte[]{});
        minuteRangeError = decodeString(new byte[]{});
        hourRangeError = decodeString(new byte[]{});
        levelRangeError = decodeString(new byte[]{});
        saveNotice = decodeString(new byte[]{});
        saveErrorText = decodeString(new byte[]{});
    }

    //=========================================================
    //  表单命令回调
    //=========================================================
    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            try {
                // Index 0 of timeModeGroup is the "on" option.
                boolean timeMode = timeModeGroup.getSelectedIndex() == 0;
                // When time mode is off, the stored hour and minute are kept unchanged and the two
                // fields are not parsed or checked.
                int hour = startHour, minute = startMinute;
                if (timeMode) {
                    hour = Integer.parseInt(startHourField.getString());
                    minute = Integer.parseInt(startMinuteField.getString());
                    // Hour must be 0–23 and minute 0–59. An out-of-range entry shows an alert and
                    // returns before any static changes. For example, hour 24 is rejected.
                    if (hour < 0 || hour > 23) {
                        Display.getDisplay(GameMidlet.instance)
                                .setCurrent(new Alert(errorTitle, hourRangeError, null, AlertType.ERROR));
                        return;
                    }
                    if (minute < 0 || minute > 59) {
                        Display.getDisplay(GameMidlet.instance)
                                .setCurrent(new Alert(errorTitle, minuteRangeError, null, AlertType.ERROR));
                        return;
                    }
                }
                // All fields are parsed before any static is assigned. A parse failure, such as an
                // empty field or non-numeric text in the ANY-type threshold field, jumps to the
                // outer catch and leaves every setting unchanged.
                int delay = Integer.parseInt(delayField.getString());
                short range = Short.parseShort(rangeField.getString());
                byte level = Byte.parseByte(levelField.getString());
                int repeat = Integer.parseInt(repeatField.getString());
                int size = Integer.parseInt(sizeField.getString());
                int count = Integer.parseInt(countField.getString());
                int offset = Integer.parseInt(offsetField.getString());
                int threshold = Integer.parseInt(thresholdField.getString());
                // Byte.parseByte accepts -128 to 127. From this one-digit field, only 0–9 arrive
                // here.
                byte levelCap = Byte.parseByte(maxLevelField.getString());
                // Validator.isValid decides whether size is accepted. A rejected size shows
                // levelRangeError and returns, still before any static is assigned.
                if (!Validator.isValid(size)) {
                    Display.getDisplay(GameMidlet.instance)
                            .setCurrent(new Alert(errorTitle, levelRangeError, null, AlertType.ERROR));
                    return;
                }
                // From here on the statics are updated. If the save below fails, the new values
                // stay in memory while the stored record keeps the old ones.
                timeModeEnabled = timeMode;
                startHour = hour;
                startMinute = minute;
                delayMillis = delay;
                rangeShort = range;
                kindIndex = (byte) kindGroup.getSelectedIndex();
                modeIndex = (byte) modeGroup.getSelectedIndex();
                levelByte = level;
                repeatCount = repeat;
                nameText = nameField.getString().trim();
                sizeValue = size;
                countLimit = count;
                offsetValue = offset;
                thresholdValue = threshold;
                groupIndex = (byte) groupGroup.getSelectedIndex();
                selectIndex = (byte) selectGroup.getSelectedIndex();
                // optionGroup is never added to the form, so its state here is whatever the
                // constructor set from optionEnabled.
                optionEnabled = optionGroup.isSelected(0);
                maxLevel = levelCap;
                optionZeroEnabled = flagGroup.isSelected(0);
                optionOneEnabled = flagGroup.isSelected(1);
                optionTwoEnabled = flagGroup.isSelected(2);
                // 上限为 6
                if (maxLevel > 6) {
                    maxLevel = 6;
                }
                // When optionEnabled is set, the running engine, if there is one, is marked
                // inactive.
                if (optionEnabled && GameEngine.current != null) {
                    GameEngine.current.active = false;
                }
                // A size of 0 is stored as -1.
                if (sizeValue == 0) {
                    sizeValue = -1;
                }
                // The range is kept when either Validator check accepts it. Only when both reject
                // it does it become -1.
                if (!Validator.isAllowed(rangeShort) && !Validator.isValid(rangeShort)) {
                    rangeShort = -1;
                }
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                try {
                    // The write order and types mirror loadSettings field for field, ending with
                    // optionTwoEnabled, which loadSettings tolerates missing.
                    dataOut.writeUTF(nameText);
                    dataOut.writeInt(sizeValue);
                    dataOut.writeInt(countLimit);
                    dataOut.writeInt(offsetValue);
                    dataOut.writeInt(thresholdValue);
                    dataOut.writeInt(delayMillis);
                    dataOut.writeInt(startHour);
                    dataOut.writeInt(startMinute);
                    dataOut.writeBoolean(timeModeEnabled);
                    dataOut.writeShort(rangeShort);
                    dataOut.writeByte(kindIndex);
                    dataOut.writeByte(modeIndex);
                    dataOut.writeByte(levelByte);
                    dataOut.writeByte(groupIndex);
                    dataOut.writeInt(repeatCount);
                    dataOut.writeByte(selectIndex);
                    dataOut.writeBoolean(optionEnabled);
                    dataOut.writeByte(maxLevel);
                    dataOut.writeBoolean(optionZeroEnabled);
                    dataOut.writeBoolean(optionOneEnabled);
                    dataOut.writeBoolean(optionTwoEnabled);
                    // The record is saved before pendingIndex is reset and the notice is shown. If
                    // saveRMS throws, neither of those happens and the error alert appears
                    // instead.
                    RMS.saveRMS(saveKey, byteOut.toByteArray());
                    GameEngine.pendingIndex = -1;
                    GameEngine.showMessage(saveNotice);
                    dataOut.flush();
                    byteOut.flush();
                } catch (Exception ex) {
                    // A failed save shows an alert and returns, so the form is not replaced by
                    // MainScreen.
                    Display.getDisplay(GameMidlet.instance)
                            .setCurrent(new Alert(errorTitle, saveErrorText, null, AlertType.ERROR));
                    return;
                } finally {
                    try {
                        byteOut.close();
                        dataOut.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Exception ex) {
                // This catches parse failures from the fields above and any other exception
                // outside the inner try.
                Display.getDisplay(GameMidlet.instance)
                        .setCurrent(new Alert(errorTitle, saveErrorText, null, AlertType.ERROR));
                return;
            }
        }
        // Reached after a successful save and for every command other than OK, such as Cancel.
        // Cancel therefore leaves the statics as they were, although the form fields keep whatever
        // was typed.
        Display.getDisplay(GameMidlet.instance).setCurrent(MainScreen.instance);
    }

    //---------------------------------------------------------
    //  内嵌字符串解码: 末尾两字节为校验和, 校验失败返回空串
    //---------------------------------------------------------
    private static String decodeString(byte[] data) {
        // The last two bytes of data hold the checksum, so only the first data.length - 2 bytes
        // are decoded.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            // In Java, & binds tighter than ^. Each byte is therefore (data[i] XOR (i*13 mod 256)
            // XOR key[(i*7+3) mod 16]) minus key[i mod 16], kept to 8 bits. Both key indices are
            // masked to 0–15, so sixteen key positions are used.
            decoded[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff) - (key[index & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            // This is a base-31 rolling hash kept to 16 bits. For decoded bytes {1, 2}, the
            // checksum goes 0*31+1 = 1, then 1*31+2 = 33, so the trailing bytes must be 0x00 and
            // 0x21.
            checksum = checksum * 31 + (decoded[index] & 0xff) & 0xffff;
        }
        // The stored checksum is read big-endian: the high byte comes first, then the low byte.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8. A decoding exception gives the same empty
            // result as a checksum mismatch.
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}

/*
 * Holds the game's settings as static fields, persists them to one RMS record and edits them
 * through a single form. Strings are decoded once at class load, defaults are set, then
 * loadSettings overwrites them from the stored record and builds the one form instance. The form
 * is filled from the statics when it is built. On save, commandAction parses and checks every
 * field, copies the values back into the statics, normalizes a few of them and writes the whole
 * set back in the same byte order that loadSettings reads. Other code reads the statics directly.
 */
package app.game;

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

// 职责：管理配置的存取、解析字符串资源、构建配置表单、处理保存逻辑
public final class SettingsForm2 extends Form implements CommandListener {

    // --- 运行时配置缓存 ---
    public static boolean scheduleEnabled;         // 是否启用定时
    public static String playerName;
    public static int frameLimit;
    public static int pollSpan;
    public static int offsetValue;
    public static int limitValue;
    public static int intervalMs;
    public static int startHour;
    public static int startMinute;
    /**
     * Kept as a short because the record stores it with writeShort; the save path resets it to -1
     * when GameState accepts it neither as an extra code nor as a valid code.
     */
    public static short levelValue;
    public static byte typeIndex;
    public static byte retryCount;
    public static int delayValue;
    public static byte modeIndex;
    public static byte variantIndex;
    public static byte styleIndex;
    /**
     * Capped at 6 on save even though the form field allows any single digit.
     */
    public static byte maxLevel;
    public static boolean optionEnabled;
    public static boolean flagOne;
    public static boolean flagTwo;
    public static boolean flagThree;

    // --- UI 控件 ---
    private final ChoiceGroup scheduleChoice;
    /** 起始小时 */
    private final TextField startHourField;
    /** 起始分钟 */
    private final TextField startMinuteField;
    private final TextField intervalField;
    private final TextField nameField;
    private final TextField frameLimitField;
    private final TextField pollSpanField;
    private final TextField offsetField;
    private final TextField limitField;
    private final TextField levelField;
    /** 模式选择 */
    private final ChoiceGroup modeChoice;
    private final ChoiceGroup typeChoice;
    private final ChoiceGroup variantChoice;
    /** 开关标志栏 */
    private final ChoiceGroup flagsChoice;
    private final ChoiceGroup styleChoice;
    private final TextField maxLevelField;
    private final ChoiceGroup optionChoice;
    /**
     * Field initializers run before the constructor body, so this reads retryCount as it stands at
     * construction, which is after loadSettings has read the record.
     */
    private final TextField retryCountField = new TextField(retryLabel, String.valueOf(retryCount), 2, 2);
    private final TextField delayField = new TextField(delayLabel, String.valueOf(delayValue), 2, 2);
    private final Command okCommand;

    /**
     * Set only by loadSettings, so getInstance returns null until loadSettings has run once.
     */
    private static SettingsForm2 instance;

    /**
     * Every label and message below is filled by initStrings in the static block, before any form
     * can be built.
     */
    private static String offsetLabel;
    private static String maxLevelLabel;
    private static String retryLabel;
    private static String minuteRangeMessage;
    private static String modeItemD;
    private static String modeLabel;
    private static String startHourLabel;
    private static String scheduleLabel;
    private static String storageName;
    private static String cancelCommandLabel;
    private static String flagItemA;
    private static String variantLabel;
    private static String limitLabel;
    private static String errorTitle;
    private static String modeItemF;
    private static String pollSpanLabel;
    private static String namePrompt;
    private static String flagItemC;
    private static String delayLabel;
    private static String styleItemB;
    private static String invalidInputMessage;
    private static String levelLabel;
    private static String nameLabel;
    private static String typeItemB;
    private static String typeLabel;
    private static String modeItemE;
    private static String typeItemC;
    private static String optionItem;
    private static String modeItemC;
    private static String flagItemB;
    private static String typeItemA;
    private static String saveCommandLabel;
    private static String styleItemA;
    private static String modeItemA;
    private static String formTitle;
    private static String hourRangeMessage;
    private static String frameLimitLabel;
    private static String scheduleOnItem;
    private static String modeItemB;
    private static String scheduleOffItem;
    private static String flagsLabel;
    private static String optionLabel;
    private static String styleLabel;
    private static String startMinuteLabel;
    private static String saveFailedMessage;
    private static String intervalLabel;
    private static String savedMessage;

    static {
        // Strings are decoded first, so the labels exist before any constructor or message needs
        // them. The values below are the defaults used when no record exists or a read fails
        // partway.
        initStrings();
        scheduleEnabled = false;
        playerName = "";
        frameLimit = 72;
        pollSpan = 22;
        // -1 is the same value the save path substitutes for a rejected level or a zero frame
        // limit.
        offsetValue = -1;
        limitValue = -1;
        intervalMs = 1000;
        startHour = -1;
        startMinute = -1;
        levelValue = -1;
        typeIndex = 0;
        retryCount = 5;
        delayValue = 7;
        modeIndex = 2;
        variantIndex = 0;
        styleIndex = 0;
        optionEnabled = false;
        maxLevel = 0;
        flagOne = false;
        flagTwo = true;
        flagThree = false;
    }

    /**
     * Private, so the only form is the one loadSettings creates. Each control is seeded from the
     * current static value.
     */
    private SettingsForm2() {
        super(formTitle);
        // ChoiceGroup type 1 is EXCLUSIVE (one item) and type 2 is MULTIPLE (independent
        // checkboxes). TextField constraint 2 is NUMERIC and 0 is ANY.
        this.append(this.scheduleChoice = new ChoiceGroup(scheduleLabel, 1, new String[]{scheduleOnItem, scheduleOffItem}, null));
        this.append(this.startHourField = new TextField(startHourLabel, String.valueOf(startHour), 2, 2));
        this.append(this.startMinuteField = new TextField(startMinuteLabel, String.valueOf(startMinute), 2, 2));
        this.append(this.intervalField = new TextField(intervalLabel, String.valueOf(intervalMs), 10, 2));
        this.append(this.nameField = new TextField(nameLabel, playerName, 32, 0));
        this.append(this.frameLimitField = new TextField(frameLimitLabel, String.valueOf(frameLimit), 3, 2));
        this.append(this.pollSpanField = new TextField(pollSpanLabel, String.valueOf(pollSpan), 3, 2));
        this.append(this.offsetField = new TextField(offsetLabel, String.valueOf(offsetValue), 3, 2));
        this.append(this.limitField = new TextField(limitLabel, String.valueOf(limitValue), 3, 0));
        this.append(this.levelField = new TextField(levelLabel, String.valueOf(levelValue), 3, 2));
        this.append(this.modeChoice = new ChoiceGroup(modeLabel, 1, new String[]{modeItemA, modeItemB, modeItemC, modeItemD, modeItemE, modeItemF}, null));
        this.append(this.typeChoice = new ChoiceGroup(typeLabel, 1, new String[]{typeItemA, typeItemB, typeItemC}, null));
        this.append(this.variantChoice = new ChoiceGroup(variantLabel, 1, new String[]{typeItemB, typeItemA}, null));
        this.append(this.flagsChoice = new ChoiceGroup(flagsLabel, 2, new String[]{flagItemA, flagItemB, flagItemC}, null));
        this.append(this.styleChoice = new ChoiceGroup(styleLabel, 1, new String[]{styleItemA, styleItemB}, null));
        // Maximum size 1 limits input to one digit, so the largest typed value is 9, which the
        // save path then clamps to 6.
        this.append(this.maxLevelField = new TextField(maxLevelLabel, String.valueOf(maxLevel), 1, 2));
        this.optionChoice = new ChoiceGroup(optionLabel, 2, new String[]{optionItem}, null);
        // Sixteen items are appended above at indices 0 to 15. Inserting at 12 and then 13 puts
        // the retry and delay fields right after typeChoice and pushes variantChoice from 12 to
        // 14.
        super.insert(12, this.retryCountField);
        super.insert(13, this.delayField);
        // Type 4 is Command.OK and type 3 is Command.BACK. commandAction compares against
        // okCommand by identity, so the cancel command needs no field.
        super.addCommand(this.okCommand = new Command(saveCommandLabel, 4, 1));
        super.addCommand(new Command(cancelCommandLabel, 3, 1));
        super.setCommandListener(this);
        // Index 0 of the schedule choice means enabled and index 1 means disabled. commandAction
        // reads it back with the same mapping.
        this.scheduleChoice.setSelectedIndex(scheduleEnabled ? 0 : 1, true);
        this.modeChoice.setSelectedIndex(modeIndex, true);
        this.typeChoice.setSelectedIndex(typeIndex, true);
        this.variantChoice.setSelectedIndex(variantIndex, true);
        this.styleChoice.setSelectedIndex(styleIndex, true);
        // Item i of flagsChoice maps to flagOne, flagTwo and flagThree in order, matching the
        // isSelected reads in commandAction.
        this.optionChoice.setSelectedIndex(0, optionEnabled);
        this.flagsChoice.setSelectedIndex(0, flagOne);
        this.flagsChoice.setSelectedIndex(1, flagTwo);
        this.flagsChoice.setSelectedIndex(2, flagThree);
    }

    // 从 RMS 记录读取全部配置字段
    public static void loadSettings() {
        // Reads the fields in exactly the order commandAction writes them. Changing either side
        // alone shifts every later value.
        byte[] data;
        // With no stored record, the static defaults stay in place and only the form is built.
        if ((data = RMS.loadRMS(storageName)) != null) {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);
            try {
                playerName = dataIn.readUTF();
                frameLimit = dataIn.readInt();
                pollSpan = dataIn.readInt();
                offsetValue = dataIn.readInt();
                limitValue = dataIn.readInt();
                intervalMs = dataIn.readInt();
                startHour = dataIn.readInt();
                startMinute = dataIn.readInt();
                scheduleEnabled = dataIn.readBoolean();
                levelValue = dataIn.readShort();
                modeIndex = dataIn.readByte();
                typeIndex = dataIn.readByte();
                retryCount = dataIn.readByte();
                variantIndex = dataIn.readByte();
                delayValue = dataIn.readInt();
                styleIndex = dataIn.readByte();
                optionEnabled = dataIn.readBoolean();
                maxLevel = dataIn.readByte();
                flagOne = dataIn.readBoolean();
                flagTwo = dataIn.readBoolean();
                // flagThree is the last value in the record. A record that ends right before it
                // counts as complete and gets false.
                try {
                    flagThree = dataIn.readBoolean();
                } catch (EOFException ignored) {
                    // 旧版本数据兼容
                    flagThree = false;
                }
            } catch (Exception ignored) {
                // Any other read failure drops the stored record. Fields read before the failure
                // keep their loaded values, and the later ones keep their defaults.
                RMS.deleteRMS(storageName);
            } finally {
                try {
                    dataIn.close();
                    byteIn.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The form is built only after the statics are final, because the constructor copies them
        // into the controls.
        instance = new SettingsForm2();
    }

    public static SettingsForm2 getInstance() {
        return instance;
    }

    // 解码字符串资源
    private static void initStrings() {
        // Each value is decoded once here. Unreadable or failing input gives an empty label, not
        // an exception.
        storageName = decodeString(new byte[]{});
        formTitle = decodeString(new byte[]{});
        retryLabel = decodeString(new byte[]{});
        delayLabel = decodeString(new byte[]{});
        scheduleLabel = decodeString(new byte[]{});
        scheduleOnItem = decodeString(new byte[]{});
        scheduleOffItem = decodeString(new byte[]{});
        startHourLabel = decodeString(new byte[]{});
        startMinuteLabel = decodeString(new byte[]{});
        intervalLabel = decodeString(new byte[]{});
        nameLabel = decodeString(new byte[]{});
        frameLimitLabel = decodeString(new byte[]{});
        pollSpanLabel = decodeString(new byte[]{});
        offsetLabel = decodeString(new byte[]{});
        limitLabel = decodeString(new byte[]{});
        levelLabel = decodeString(new byte[]{});
        modeLabel = decodeString(new byte[]{});
        modeItemA = decodeString(new byte[]{});
        modeItemB = decodeString(new byte[]{});
        modeItemC = decodeString(new byte[]{});
        modeItemD = decodeString(new byte[]{});
        modeItemE = decodeString(new byte[]{});
        modeItemF = decodeString(new byte[]{});
        typeLabel = decodeString(new byte[]{});
        typeItemA = decodeString(new byte[]{});
        typeItemB = decodeString(new byte[]{});
        typeItemC = decodeString(new byte[]{});
        variantLabel = decodeString(new byte[]{});
        flagsLabel = decodeString(new byte[]{});
        flagItemA = decodeString(new byte[]{});
        flagItemB = decodeString(new byte[]{});
        flagItemC = decodeString(new byte[]{});
        styleLabel = decodeString(new byte[]{});
        styleItemA = decodeString(new byte[]{});
        styleItemB = decodeString(new byte[]{});
        maxLevelLabel = decodeString(new byte[]{});
        optionLabel = decodeString(new byte[]{});
        optionItem = decodeString(new byte[]{});
        saveCommandLabel = decodeString(new byte[]{});
        cancelCommandLabel = decodeString(new byte[]{});
        errorTitle = decodeString(new byte[]{});
        minuteRangeMessage = decodeString(new byte[]{});
        hourRangeMessage = decodeString(new byte[]{});
        invalidInputMessage = decodeString(new byte[]{});
        savedMessage = decodeString(new byte[]{});
        saveFailedMessage = decodeString(new byte[]{});
    }

    // 处理保存与取消命令
    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Any command other than okCommand skips to the final line and just returns to the game
        // canvas, with nothing parsed or stored.
        if (command == this.okCommand) {
            try {
                boolean schedule = this.scheduleChoice.getSelectedIndex() == 0;
                // When scheduling is off, the stored hour and minute keep their previous values,
                // and the fields are not parsed or range-checked.
                int hour = startHour, minute = startMinute;
                if (schedule) {
                    hour = Integer.parseInt(this.startHourField.getString());
                    minute = Integer.parseInt(this.startMinuteField.getString());
                    // Rejects out-of-range times before any static changes. For example, hour 24
                    // shows the hour alert and leaves all settings as they were.
                    if (hour < 0 || hour > 23) {
                        Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, hourRangeMessage, null, AlertType.ERROR));
                        return;
                    }
                    if (minute < 0 || minute > 59) {
                        Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, minuteRangeMessage, null, AlertType.ERROR));
                        return;
                    }
                }

                // Every field is parsed before any static is assigned, so one bad entry leaves all
                // settings unchanged. A NumberFormatException goes to the outer catch and shows
                // the save-failed alert.
                int interval = Integer.parseInt(this.intervalField.getString());
                short level = Short.parseShort(this.levelField.getString());
                // Byte.parseByte accepts only -128 to 127. With a two-character field, "99" passes
                // and a non-number like "--" throws.
                byte retries = Byte.parseByte(this.retryCountField.getString());
                int delay = Integer.parseInt(this.delayField.getString());
                int frame = Integer.parseInt(this.frameLimitField.getString());
                int poll = Integer.parseInt(this.pollSpanField.getString());
                int offset = Integer.parseInt(this.offsetField.getString());
                // limitField allows any characters, so text here that is not a number also ends in
                // the outer catch.
                int limit = Integer.parseInt(this.limitField.getString());
                byte levelCap = Byte.parseByte(this.maxLevelField.getString());

                // The frame limit must pass GameState.isValidCode before anything is stored. This
                // check runs before the zero-to-minus-one rewrite below.
                if (!GameState.isValidCode(frame)) {
                    Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, invalidInputMessage, null, 
							AlertType.ERROR));
                    return;
                }
                // From here on the statics are overwritten. If writing the record fails later, the
                // new values stay in memory but are not stored.
                scheduleEnabled = schedule;
                startHour = hour;
                startMinute = minute;
                intervalMs = interval;
                levelValue = level;
                modeIndex = (byte) this.modeChoice.getSelectedIndex();
                typeIndex = (byte) this.typeChoice.getSelectedIndex();
                retryCount = retries;
                delayValue = delay;
                // The name is trimmed before it is stored, so leading or trailing spaces never
                // reach the record.
                playerName = this.nameField.getString().trim();

                frameLimit = frame;
                pollSpan = poll;
                offsetValue = offset;
                limitValue = limit;
                variantIndex = (byte) this.variantChoice.getSelectedIndex();
                styleIndex = (byte) this.styleChoice.getSelectedIndex();
                optionEnabled = this.optionChoice.isSelected(0);
                maxLevel = levelCap;
                flagOne = this.flagsChoice.isSelected(0);
                flagTwo = this.flagsChoice.isSelected(1);
                flagThree = this.flagsChoice.isSelected(2);

                // Clamp after assignment. For example, an entry of 9 becomes 6 in both the static
                // and the record.
                if (maxLevel > 6) {
                    maxLevel = 6;
                }
                // With the option enabled, an existing trade state is unpaused at once. The null
                // check covers the case where AutoPlayer has none.
                if (optionEnabled && AutoPlayer.tradeState != null) {
                    AutoPlayer.tradeState.paused = false;
                }
                // A frame limit of 0 is stored as -1. This happens after the validity check, so 0
                // has already been accepted by isValidCode.
                if (frameLimit == 0) {
                    frameLimit = -1;
                }
                // A level that GameState accepts in neither form is stored as -1, not rejected.
                // For example, an entry of 999 saves without an alert but becomes -1.
                if (!GameState.isExtraCode(levelValue) && !GameState.isValidCode(levelValue)) {
                    levelValue = -1;
                }

                // The byte layout is: a UTF name, seven ints, a boolean, a short, four bytes, an
                // int, a byte, a boolean, a byte, and three booleans. loadSettings must read it in
                // this same order.
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                try {
                    dataOut.writeUTF(playerName);
                    dataOut.writeInt(frameLimit);
                    dataOut.writeInt(pollSpan);
                    dataOut.writeInt(offsetValue);
                    dataOut.writeInt(limitValue);
                    dataOut.writeInt(intervalMs);
                    dataOut.writeInt(startHour);
                    dataOut.writeInt(startMinute);
                    dataOut.writeBoolean(scheduleEnabled);
                    dataOut.writeShort(levelValue);
                    dataOut.writeByte(modeIndex);
                    dataOut.writeByte(typeIndex);
                    dataOut.writeByte(retryCount);
                    dataOut.writeByte(variantIndex);
                    dataOut.writeInt(delayValue);
                    dataOut.writeByte(styleIndex);
                    dataOut.writeBoolean(optionEnabled);
                    dataOut.writeByte(maxLevel);
                    dataOut.writeBoolean(flagOne);
                    dataOut.writeBoolean(flagTwo);
                    dataOut.writeBoolean(flagThree);
                    // The whole record is replaced in one call, with toByteArray taking everything
                    // written so far.
                    RMS.saveRMS(storageName, byteOut.toByteArray());
                    
                    // Runs only after saveRMS returns without throwing, so the reset and the saved
                    // message both mean the record was written.
                    AutoPlayer.actionDayA = -1;
                    AutoPlayer.sendMessage(savedMessage);
                    
                    dataOut.flush();
                    byteOut.flush();
                } catch (Exception ignored) {
                    // An exception while writing or storing ends here. The statics already hold
                    // the new values.
                    Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, saveFailedMessage, null, 
							AlertType.ERROR));
                    return;
                } finally {
                    try {
                        byteOut.close();
                        dataOut.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Exception ignored) {
                // Parse failures land here, before any static was changed.
                Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, saveFailedMessage, null, 
							AlertType.ERROR));
                return;
            }
        }
        // Reached after a successful save and after any other command. Every alert path above
        // returns early and leaves the form's alert on screen.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // XOR 解码 + 校验字节
    private static String decodeString(byte[] input) {
        // The last two input bytes hold a big-endian 16-bit checksum. Everything before them is
        // the encoded text.
        int length = input.length - 2;
        byte[] key = new byte[]{};
        // Input shorter than the two checksum bytes, or a key with no bytes, gives an empty string
        // before any array is allocated.
        if (input.length < 2 || key.length == 0) return "";
        byte[] buffer = new byte[length];

        for (int i = 0; i < length; ++i) {
            // Since & binds tighter than ^ and - binds tighter than &, each byte is XORed with the
            // low byte of i*13 and with key[(i*7+3)&15], then key[i&15] is subtracted mod 256.
            // Both key indices stay within 0 to 15.
            buffer[i] = (byte) ((input[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;
        for (int i = 0; i < length; ++i) {
            // Rolling hash kept to 16 bits. For example, decoded bytes {1, 2} give 1, then 1*31+2
            // = 33.
            checksum = checksum * 31 + (buffer[i] & 255) & '\uffff';
        }

        // A checksum mismatch returns an empty string instead of garbled text.
        if (checksum != ((input[length] & 255) << 8 | input[length + 1] & 255)) {
            return "";
        } else {
            try {
                // Decoded bytes are read as UTF-8. An encoding failure also yields an empty
                // string.
                return new String(buffer, 0, length, "UTF-8");
            } catch (Exception ignored) {
                return "";
            }
        }
    }
}

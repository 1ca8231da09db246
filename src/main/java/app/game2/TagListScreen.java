package app.game2;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Form;

public final class TagListScreen implements CommandListener {

    private static TagListScreen instance;
    private static Vector items;

    private Form listForm;
    private Form addForm;
    private ChoiceGroup choices;
    private TextField inputField;

    private Image placeholderIcon;

    private static String recordStoreName;
    private static String defaultRecord;
    private static String charsetName;

    private static String exitCommandLabel;
    private static String addCommandLabel;
    private static String removeCommandLabel;
    private static String cancelCommandLabel;

    private Command exitCommand;
    private Command addCommand;
    private Command removeCommand;
    private Command confirmCommand;
    private Command cancelCommand;

    private static String placeholderImagePath;
    private static String listFormTitle;
    private static String addFormTitle;
    private static String inputLabel;
    private static String emptyListText;
    private static String savedNotice;

    static {
        initStrings();

        items = new Vector();
        instance = new TagListScreen();
    }

    public TagListScreen() {
        loadItems();

        exitCommand    = new Command(exitCommandLabel,   Command.EXIT,   1);
        addCommand     = new Command(addCommandLabel,    Command.SCREEN, 1);
        removeCommand  = new Command(removeCommandLabel, Command.SCREEN, 2);
        confirmCommand = new Command("", Command.OK, 1);
        cancelCommand  = new Command(cancelCommandLabel, Command.EXIT,   1);
    }

    // =========================================================================
    //  RecordStore 操作
    // =========================================================================

    private static void deleteStore(String name) {
        try {
            lib.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /**
     * インデックス 1 のレコードから文字列を読み出す。
     * レコードが存在しない場合は {@code fallback} を返す。
     */
    private static String readRecord(int slot, String fallback) {
        try {
            RecordStore rs = lib.RecordStore.openRecordStore(recordStoreName, true);
            byte[] data = rs.getRecord(1);
            return new String(data, charsetName);
        } catch (Exception e) {
            return fallback;
        }
    }
    private static void writeRecord(int slot, String value) {
        try {
            RecordStore rs = lib.RecordStore.openRecordStore(recordStoreName, true);
            int count = rs.getNumRecords();

            if (count <= 0) {
                byte[] padding = new byte[0];
                for (int z = 0; z < 1 - count; z++) {
                    rs.addRecord(padding, 0, 0);
                }
            }

            byte[] data = value.getBytes(charsetName);
            rs.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
        }
    }

    /**
     * 永続化されたレコードからアイテムリストを復元する。
     */
    private static void loadItems() {
        String raw = readRecord(1, defaultRecord);
        if (raw.equals(defaultRecord)) {
            return;
        }

        String delimiter = "-";
        Vector segments = new Vector();

        if (!raw.endsWith(delimiter)) {
            raw = raw + delimiter;
        }

        int start = 0;
        int pos = raw.indexOf(delimiter);
        while (pos != -1) {
            segments.addElement(raw.substring(start, pos).replace('\u0001', '-'));
            start = pos + delimiter.length();
            pos = raw.indexOf(delimiter, start);
        }

        String[] tokens = new String[segments.size()];
        segments.copyInto(tokens);

        for (int i = 0; i < tokens.length; i++) {
            items.addElement(tokens[i]);
        }
    }

    // =========================================================================
    //  ユーティリティ
    // =========================================================================

    public static boolean containsItem(String text) {
        return items.contains(ImageDecoder.decode(text));
    }

    // =========================================================================
    //  UI: リスト画面
    // =========================================================================

    public final void showListForm() {
        if (items.size() <= 0) {
            listForm = new Form(listFormTitle);
            listForm.append(emptyListText);
            listForm.addCommand(exitCommand);
            listForm.addCommand(addCommand);
            listForm.setCommandListener(this);
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
            return;
        }

        try {
            placeholderIcon = Image.createImage(placeholderImagePath);
        } catch (Exception e) {
        }

        listForm = new Form(listFormTitle);

        choices = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);

        int i = 0;
        while (true) {
            if (i >= items.size()) {
                break;
            }
            String entry = (String) items.elementAt(i);
            choices.append(entry, placeholderIcon);
            i++;
        }

        listForm.append(choices);
        listForm.addCommand(exitCommand);
        listForm.addCommand(addCommand);
        listForm.addCommand(removeCommand);
        listForm.setCommandListener(this);

        javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
    }

    // =========================================================================
    //  UI: コマンドハンドラ
    // =========================================================================

    @Override
    public final void commandAction(Command cmd, Displayable target) {
        if (cmd == exitCommand) {
            deleteStore(recordStoreName);

            if (items.size() <= 0) {
                writeRecord(1, "");
            } else {
                StringBuffer sb = new StringBuffer();
                int i = 0;
                while (i < items.size()) {
                    String entry = (String) items.elementAt(i);
                    sb.append(entry.replace('-', '\u0001') + "-");
                    i++;
                }
                writeRecord(1, sb.toString());
            }

            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.sendChat(savedNotice);
        }

        if (cmd == addCommand) {
            addForm = new Form(addFormTitle);
            inputField = new TextField(inputLabel, null,
                    5000, TextField.ANY);
            addForm.append(inputField);
            addForm.addCommand(confirmCommand);
            addForm.addCommand(cancelCommand);
            addForm.setCommandListener(this);
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
        }

        if (cmd == removeCommand) {
            int idx = choices.getSelectedIndex();
            if(idx < 0){ 
                return;
            }
            String selected = choices.getString(idx);
            int j = 0;
            while (true) {
                if (j >= items.size()) {
                    break;
                }
                String entry = (String) items.elementAt(j);
                if (selected.equals(entry)) {
                    items.removeElementAt(j);
                    showListForm();
                    return;
                }
                j++;
            }
        }

        if (cmd == cancelCommand) {
            showListForm();
        }

        if (cmd == confirmCommand) {
            String value = inputField.getString();
            if (value.equals("") != true) {
                items.addElement(value);
            }
            showListForm();
        }
    }

    // =========================================================================
    //  復号化ヘルパー
    // =========================================================================

    private static String decodeString(byte[] encoded) {
        int dataLen = encoded.length - 2;
        byte[] buf = new byte[dataLen];

        byte[] key = new byte[] {};

        for (int i = 0; i < dataLen; i++) {
            int val = encoded[i] & 0xFF;
            val = val ^ ((13 * i) & 0xFF);
            val = val ^ (key[(7 * i + 3) & 15] & 0xFF);
            // 減算してバイトに戻す
            buf[i] = (byte) ((val - (key[i & 15] & 0xFF)) & 0xFF);
        }

        // 簡易チェックサム検証
        int sum = 0;
        for (int i = 0; i < dataLen; i++) {
            sum = (sum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        int savedSum = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);

        if (sum != savedSum) {
            return "";
        }

        try {
            return new String(buf, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // =========================================================================
    //  Accessor
    // =========================================================================

    public static TagListScreen getInstance() {
        if (instance == null) {
            instance = new TagListScreen();
        }
        return instance;
    }

    // =========================================================================
    //  初期化文字列デコード
    // =========================================================================

    private static void initStrings() {
        exitCommandLabel  = decodeString(new byte[] {});
        addCommandLabel   = decodeString(new byte[] {});
        removeCommandLabel = decodeString(new byte[] {});
        cancelCommandLabel = decodeString(new byte[] {});
        byte[] titleData = new byte[22]; titleData[0] = 84; titleData[1] = -53; titleData[2] = -27; titleData[3] = -105; titleData[4] = 24; titleData[5] = 92; titleData[6] = 103; titleData[7] = -21; titleData[9] = 72; titleData[10] = 1; titleData[11] = 70; titleData[12] = -41; titleData[13] = 4; titleData[14] = -58; titleData[15] = -41; titleData[16] = 121; titleData[17] = -71; titleData[18] = -47; titleData[19] = 65; titleData[20] = 92; titleData[21] = -118;
        listFormTitle = decodeString(titleData);
        emptyListText = decodeString(new byte[] {});
        placeholderImagePath = decodeString(new byte[] {});
        recordStoreName   = decodeString(new byte[] {});
        savedNotice       = decodeString(new byte[] {});
        addFormTitle      = decodeString(new byte[] {});
        inputLabel        = decodeString(new byte[] {});
        defaultRecord     = decodeString(new byte[] {});
        byte[] charsetData = new byte[7]; charsetData[0] = 69; charsetData[1] = -2; charsetData[2] = -35; charsetData[3] = 82; charsetData[5] = 9; charsetData[6] = 114;
        charsetName = decodeString(charsetData);
    }
}

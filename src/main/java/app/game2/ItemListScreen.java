package app.game2;

import java.util.Vector;

public final class ItemListScreen implements javax.microedition.lcdui.CommandListener {

    private static ItemListScreen instance;
    private static Vector items;

    private javax.microedition.lcdui.Form listForm;
    private javax.microedition.lcdui.Form addForm;
    private javax.microedition.lcdui.ChoiceGroup choices;
    private javax.microedition.lcdui.TextField inputField;

    private javax.microedition.lcdui.Image placeholderIcon;

    private static String recordStoreName;
    private static String defaultRecord;
    private static String charsetName;

    private static String exitCommandLabel;
    private static String addCommandLabel;
    private static String removeCommandLabel;
    private static String cancelCommandLabel;

    private javax.microedition.lcdui.Command exitCommand;
    private javax.microedition.lcdui.Command addCommand;
    private javax.microedition.lcdui.Command removeCommand;
    private javax.microedition.lcdui.Command confirmCommand;
    private javax.microedition.lcdui.Command cancelCommand;

    private static String placeholderImagePath;
    private static String listFormTitle;
    private static String addFormTitle;
    private static String inputLabel;
    private static String emptyListText;
    private static String savedNotice;

    static {
        initStrings();

        items = new Vector();
        instance = new ItemListScreen();
    }

    public ItemListScreen() {
        loadItems();

        exitCommand    = new javax.microedition.lcdui.Command(exitCommandLabel,
                javax.microedition.lcdui.Command.EXIT, 1);
        addCommand     = new javax.microedition.lcdui.Command(addCommandLabel,
                javax.microedition.lcdui.Command.SCREEN, 1);
        removeCommand  = new javax.microedition.lcdui.Command(removeCommandLabel,
                javax.microedition.lcdui.Command.SCREEN, 2);
        confirmCommand = new javax.microedition.lcdui.Command("",
                javax.microedition.lcdui.Command.OK, 1);
        cancelCommand  = new javax.microedition.lcdui.Command(cancelCommandLabel,
                javax.microedition.lcdui.Command.EXIT, 1);
    }

    // =========================================================================
    //  RecordStore 操作
    // =========================================================================

    private static void deleteStore(String name) {
        try {
            lib.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // 削除失敗は無視
        }
    }

    private static String readRecord(int slot, String fallback) {
        try {
            javax.microedition.rms.RecordStore rs = lib.RecordStore.openRecordStore(recordStoreName, true);
            byte[] data = rs.getRecord(1);
            return new String(data, charsetName);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void writeRecord(int slot, String value) {
        try {
            javax.microedition.rms.RecordStore rs = lib.RecordStore.openRecordStore(recordStoreName, true);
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
            // 書き込み失敗は無視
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
            listForm = new javax.microedition.lcdui.Form(listFormTitle);
            listForm.append(emptyListText);
            listForm.addCommand(exitCommand);
            listForm.addCommand(addCommand);
            listForm.setCommandListener(this);
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
            return;
        }

        try {
            placeholderIcon = javax.microedition.lcdui.Image.createImage(placeholderImagePath);
        } catch (Exception e) {
            // 画像読み込み失敗は無視
        }

        listForm = new javax.microedition.lcdui.Form(listFormTitle);

        choices = new javax.microedition.lcdui.ChoiceGroup(
                null, javax.microedition.lcdui.ChoiceGroup.EXCLUSIVE);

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
    public final void commandAction(javax.microedition.lcdui.Command cmd,
            javax.microedition.lcdui.Displayable target) {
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
            addForm = new javax.microedition.lcdui.Form(addFormTitle);
            inputField = new javax.microedition.lcdui.TextField(
                    inputLabel, null,
                    5000,
                    javax.microedition.lcdui.TextField.ANY);
            addForm.append(inputField);
            addForm.addCommand(confirmCommand);
            addForm.addCommand(cancelCommand);
            addForm.setCommandListener(this);
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
        }

        if (cmd == removeCommand) {
            int idx = choices.getSelectedIndex();
            if (idx < 0) {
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

    public static ItemListScreen getInstance() {
        if (instance == null) {
            instance = new ItemListScreen();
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
        listFormTitle     = decodeString(new byte[] {});
        emptyListText     = decodeString(new byte[] {});
        placeholderImagePath = decodeString(new byte[] {});
        recordStoreName   = decodeString(new byte[] {});
        savedNotice       = decodeString(new byte[] {});
        addFormTitle      = decodeString(new byte[] {});
        inputLabel        = decodeString(new byte[] {});
        defaultRecord     = decodeString(new byte[] {});
        charsetName       = decodeString(new byte[] {});
    }
}

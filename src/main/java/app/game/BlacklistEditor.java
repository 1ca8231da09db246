package app.game;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class BlacklistEditor implements javax.microedition.lcdui.CommandListener {
    private javax.microedition.lcdui.Command clearCommand;
    private javax.microedition.lcdui.Command addCommand;
    private javax.microedition.lcdui.Command removeCommand;
    private javax.microedition.lcdui.Command confirmAddCommand;
    private javax.microedition.lcdui.Command backCommand;
    private static java.util.Vector entries;
    private javax.microedition.lcdui.Form listForm;
    private javax.microedition.lcdui.ChoiceGroup choiceList;
    private javax.microedition.lcdui.Image icon;
    private javax.microedition.lcdui.Form addForm;
    private javax.microedition.lcdui.TextField nameField;
    private static BlacklistEditor instance;
    private static String clearCommandLabel;
    private static String addCommandLabel;
    private static String removeCommandLabel;
    private static String backCommandLabel;
    private static String listTitle;
    private static String emptyMessage;
    private static String iconPath;
    private static String storeName;
    private static String confirmMessage;
    private static String addFormTitle;
    private static String textFieldLabel;
    private static String defaultList;
    private static String charsetName;

    public BlacklistEditor() {
        parseEntries();
        clearCommand = new Command(clearCommandLabel, 7, 1);
        addCommand = new Command(addCommandLabel, 1, 1);
        removeCommand = new Command(removeCommandLabel, 1, 2);
        confirmAddCommand = new Command("", 4, 1);
        backCommand = new Command(backCommandLabel, 7, 1);
    }

    private static void initStrings() {
        clearCommandLabel = decodeString(new byte[] { });
        addCommandLabel = decodeString(new byte[] { });
        removeCommandLabel = decodeString(new byte[] { });
        backCommandLabel = decodeString(new byte[] { });
        listTitle = decodeString(new byte[] {84, -53, -27, -105, 24, 92, 103, -21,
                0, 72, 1, 70, -41, 4, -58,
                -41, 121, -71, -47, 65, 92, -118 });
        emptyMessage = decodeString(new byte[] { });
        iconPath = decodeString(new byte[] { });
        addFormTitle = decodeString(new byte[] { });
        textFieldLabel = decodeString(new byte[] { });
        defaultList = decodeString(new byte[] { });
        storeName = decodeString(new byte[] { });
        confirmMessage = decodeString(new byte[] { });
        charsetName = decodeString(new byte[] {69, -2, -35, 82, 0, 9, 114 });
    }

    public static boolean containsEntry(String key) {
        return entries.contains(Device.normalizeName(key));
    }

    public final void showList() {
        if (entries.size() <= 0) {
            listForm = new Form(listTitle);
            listForm.append(emptyMessage);
            listForm.addCommand(clearCommand);
            listForm.addCommand(addCommand);
            listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        } else {
            try {
                icon = Image.createImage(iconPath);
            } catch (Exception exc) {
            }
            listForm = new Form(listTitle);
            choiceList = new ChoiceGroup((String) null, 1);
            for (int i = 0; i < entries.size(); i++) {
                String player = (String) entries.elementAt(i);
                choiceList.append(player, icon);
            }
            listForm.append(choiceList);
            listForm.addCommand(clearCommand);
            listForm.addCommand(addCommand);
            listForm.addCommand(removeCommand);
            listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        }
    }

    @Override
    public final void commandAction(javax.microedition.lcdui.Command cmd, javax.microedition.lcdui.Displayable d) {
        int selected;
        if (cmd == clearCommand) {
            deleteStore(storeName);
            if (entries.size() <= 0) {
                saveData(1, "");
            } else {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < entries.size(); i++) {
                    String item = (String) entries.elementAt(i);
                    sb.append(item.replace('-', '\u0001') + "-");
                }
                saveData(1, sb.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.sendMessage(confirmMessage);
        }
        if (cmd == addCommand) {
            addForm = new Form(addFormTitle);
            nameField = new TextField(textFieldLabel, (String) null, 5000, 0);
            addForm.append(nameField);
            addForm.addCommand(confirmAddCommand);
            addForm.addCommand(backCommand);
            addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
        }
        if (cmd == removeCommand) {
            if ((selected = choiceList.getSelectedIndex()) < 0) {
                return;
            }
            String selected_name = choiceList.getString(selected);
            for (int i = 0; i < entries.size(); i++) {
                String entry = (String) entries.elementAt(i);
                if (selected_name.equals(entry)) {
                    entries.removeElementAt(i);
                    showList();
                    break;
                }
            }
        }
        if (cmd == backCommand) {
            showList();
        }
        if (cmd == confirmAddCommand) {
            String name_ = nameField.getString();
            if (!name_.equals("")) {
                entries.addElement(name_);
            }
            showList();
        }
    }

    public static BlacklistEditor getInstance() {
        if (instance == null) {
            instance = new BlacklistEditor();
        }
        return instance;
    }

    private static void deleteStore(String name) {
        try {
            lib.RecordStore.deleteRecordStore(name);
        } catch (Exception exc) {
        }
    }

    private static String loadData(int recordId, String fallback) {
        try {
            RecordStore store = lib.RecordStore.openRecordStore(storeName, true);
            byte[] data = store.getRecord(1);
            return new String(data, charsetName);
        } catch (Exception exc) {
            return fallback;
        }
    }

    private static void saveData(int recordId, String data) {
        try {
            RecordStore store = lib.RecordStore.openRecordStore(storeName, true);
            int recordCount;
            // make sure record 1 exists before overwriting it
            if ((recordCount = store.getNumRecords()) <= 0) {
                byte[] blank = new byte[0];
                for (int i = 0; i < 1 - recordCount; i++) {
                    store.addRecord(blank, 0, 0);
                }
            }
            byte[] encoded = data.getBytes(charsetName);
            store.setRecord(1, encoded, 0, encoded.length);
        } catch (Exception exc) {
            return;
        }
    }

    private static void parseEntries() {
        String raw;
        if (!(raw = loadData(1, defaultList)).equals(defaultList)) {
            String delim = "-";
            java.util.Vector parts = new Vector();
            if (!raw.endsWith(delim)) {
                raw = raw + delim;
            }
            int start = 0;
            int idx = raw.indexOf(delim);
            while (idx != -1) {
                String part = raw.substring(start, idx).replace('\u0001', '-');
                parts.addElement(part);
                start = idx + delim.length();
                idx = raw.indexOf(delim, start);
            }
            String[] arr = new String[parts.size()];
            parts.copyInto(arr);
            for (int i = 0; i < arr.length; i++) {
                entries.addElement(arr[i]);
            }
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, "" is returned on mismatch.
    private static String decodeString(byte[] e) {
        int len = e.length - 2;
        byte[] xk = new byte[] {};
        if (e.length < 2 || xk.length == 0) return "";
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            int c = e[i] & 0xFF;
            c ^= (i * 13) & 0xFF;
            c ^= (xk[(i * 7 + 3) & 0x0F] & 0xFF);
            c = (c - (xk[i & 0x0F] & 0xFF)) & 0xFF;
            d[i] = (byte) c;
        }
        int ac = 0;
        for (int i = 0; i < len; i++) {
            ac = ((ac * 31) + (d[i] & 0xFF)) & 0xFFFF;
        }
        int cc = ((e[len] & 0xFF) << 8) | (e[len + 1] & 0xFF);
        if (ac != cc) return "";
        try {
            return new String(d, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    static {
        initStrings();
        entries = new Vector();
        instance = new BlacklistEditor();
    }
}

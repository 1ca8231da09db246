package app.game;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import lib.RecordStore;

public final class NoteListScreen implements CommandListener {
    private static String addLabel;
    private static String backLabel;
    private static String cancelLabel;
    private static Vector entries;
    private static NoteListScreen instance;
    private static String removeLabel;
    private static String storeName;
    private static String inputTitle;
    private static String inputFieldTitle;
    private static String listTitle;
    private static String iconPath;
    private static String emptyValue;
    private static String charsetName;
    private static String exitMessage;
    private Image icon;
    private Form listForm;
    private ChoiceGroup choiceGroup;
    private Form inputForm;
    private TextField inputField;
    private Command backCommand;
    private Command addCommand;
    private Command removeCommand;
    private Command confirmCommand;
    private Command cancelCommand;

    public NoteListScreen() {
        NoteListScreen.loadEntries();
        this.backCommand = new Command(backLabel, 7, 1);
        this.addCommand = new Command(addLabel, 1, 1);
        this.removeCommand = new Command(removeLabel, 1, 2);
        this.confirmCommand = new Command("", 4, 1);
        this.cancelCommand = new Command(cancelLabel, 7, 1);
    }

    private static String loadSaved(int index, String fallback) {
        try {
            javax.microedition.rms.RecordStore rs = RecordStore.openRecordStore(storeName, true);
            byte[] data = rs.getRecord(1);
            return new String(data, charsetName);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void writeRecord(int index, String data) {
        try {
            javax.microedition.rms.RecordStore rs = RecordStore.openRecordStore(storeName, true);
            int existing = rs.getNumRecords();
            if (existing <= 0) {
                byte[] empty = new byte[0];
                for (int i = 0; i < 1 - existing; i++) {
                    rs.addRecord(empty, 0, 0);
                }
            }
            byte[] encoded = data.getBytes(charsetName);
            rs.setRecord(1, encoded, 0, encoded.length);
        } catch (Exception e) {
        }
    }

    private static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    private static void initStrings() {
        backLabel = NoteListScreen.decodeString(new byte[]{});
        addLabel = NoteListScreen.decodeString(new byte[]{});
        removeLabel = NoteListScreen.decodeString(new byte[]{});
        cancelLabel = NoteListScreen.decodeString(new byte[]{117, 0, -40, 118, 28, -74, 116});
        listTitle = NoteListScreen.decodeString(new byte[]{});
        iconPath = NoteListScreen.decodeString(new byte[]{});
        storeName = NoteListScreen.decodeString(new byte[]{});
        exitMessage = NoteListScreen.decodeString(new byte[]{});
        inputTitle = NoteListScreen.decodeString(new byte[]{});
        inputFieldTitle = NoteListScreen.decodeString(new byte[]{});
        emptyValue = NoteListScreen.decodeString(new byte[]{});
        charsetName = NoteListScreen.decodeString(new byte[]{});
    }

    public static boolean containsEntry(String value) {
        return entries.contains(Device.normalize(value));
    }

    // Decodes an encoded string constant; the last two bytes hold a checksum, "" on mismatch.
    private static String decodeString(byte[] data) {
        int n = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] buf = new byte[n];
        for (int i = 0; i < n; i++) {
            int t = (data[i] & 255) ^ (i * 13 & 255);
            t ^= key[(i * 7 + 3) & 15] & 255;
            t -= key[i & 15] & 255;
            buf[i] = (byte) (t & 255);
        }
        int checksum = 0;
        for (int i = 0; i < n; i++) {
            checksum = ((checksum * 31 + (buf[i] & 255)) & 65535);
        }
        int expected = ((data[n] & 255) << 8) | (data[n + 1] & 255);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void loadEntries() {
        String raw = NoteListScreen.loadSaved(1, emptyValue);
        if (!raw.equals(emptyValue)) {
            String sep = "-";
            Vector parts = new Vector();
            String str = raw;
            if (!str.endsWith(sep)) {
                str = String.valueOf(str) + sep;
            }
            int start = 0;
            for (int idx = str.indexOf(sep); idx != -1; idx = str.indexOf(sep, start)) {
                parts.addElement(str.substring(start, idx).replace('\u0001', '-'));
                start = idx + sep.length();
            }
            String[] items = new String[parts.size()];
            parts.copyInto(items);
            for (int i = 0; i < items.length; i++) {
                entries.addElement(items[i]);
            }
        }
    }

    public static NoteListScreen getInstance() {
        if (instance == null) {
            instance = new NoteListScreen();
        }
        return instance;
    }

    public final void showListScreen() {
        if (entries.size() <= 0) {
            this.listForm = new Form(listTitle);
            this.listForm.addCommand(this.backCommand);
            this.listForm.addCommand(this.addCommand);
            this.listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
        } else {
            try {
                this.icon = Image.createImage(iconPath);
            } catch (Exception e) {
            }
            this.listForm = new Form(listTitle);
            this.choiceGroup = new ChoiceGroup(null, 1);
            int i = 0;
            while (i < entries.size()) {
                String label = (String) entries.elementAt(i);
                this.choiceGroup.append(label, this.icon);
                ++i;
            }
            this.listForm.append(this.choiceGroup);
            this.listForm.addCommand(this.backCommand);
            this.listForm.addCommand(this.addCommand);
            this.listForm.addCommand(this.removeCommand);
            this.listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
        }
    }

    @Override
    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == this.backCommand) {
            int i;
            NoteListScreen.deleteStore(storeName);
            if (entries.size() <= 0) {
                NoteListScreen.writeRecord(1, "");
            } else {
                StringBuffer sb = new StringBuffer();
                i = 0;
                while (i < entries.size()) {
                    String s = (String) entries.elementAt(i);
                    sb.append(String.valueOf(s).replace('-', '\u0001') + "-");
                    ++i;
                }
                NoteListScreen.writeRecord(1, sb.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.sendMessage(exitMessage);
        }
        if (cmd == this.addCommand) {
            this.inputForm = new Form(inputTitle);
            this.inputField = new TextField(inputFieldTitle, null, 5000, 0);
            this.inputForm.append(this.inputField);
            this.inputForm.addCommand(this.confirmCommand);
            this.inputForm.addCommand(this.cancelCommand);
            this.inputForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.inputForm);
        }
        if (cmd == this.removeCommand) {
            int idx = this.choiceGroup.getSelectedIndex();
            if (idx >= 0) {
                String sel = this.choiceGroup.getString(idx);
                for (int i = 0; i < entries.size(); ++i) {
                    if (!sel.equals((String) entries.elementAt(i))) continue;
                    entries.removeElementAt(i);
                    this.showListScreen();
                    return;
                }
                return;
            }
            return;
        }
        if (cmd == this.cancelCommand) {
            this.showListScreen();
        }
        if (cmd == this.confirmCommand) {
            String result = this.inputField.getString();
            if (!result.equals("")) {
                entries.addElement(result);
            }
            this.showListScreen();
        }
    }

    static {
        NoteListScreen.initStrings();
        entries = new Vector();
        instance = new NoteListScreen();
    }
}

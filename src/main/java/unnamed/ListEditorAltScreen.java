package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class ListEditorAltScreen implements CommandListener {
    private static String exitCommandLabel;
    private static String addCommandLabel;
    private static String removeCommandLabel;
    private static String backCommandLabel;
    private static String mainFormTitle;
    private static String emptyListText;
    private static String iconPath;
    private static String recordStoreName;
    private static String savedNotice;
    private static String addFormTitle;
    private static String inputFieldLabel;
    private static String defaultText;
    private static String charsetName;
    private Command exitCommand;
    private Command addCommand;
    private Command removeCommand;
    private Command confirmCommand;
    private Command backCommand;
    private static ListEditorAltScreen instance;
    private Form mainForm;
    private Form addForm;
    private ChoiceGroup choiceGroup;
    private TextField inputField;
    private Image icon;
    private static Vector entries = new Vector();

    static {
        exitCommandLabel = decodeString(new byte[] {}); addCommandLabel = decodeString(new byte[] {}); removeCommandLabel = decodeString(new byte[] {}); backCommandLabel = decodeString(new byte[] {});
        mainFormTitle = decodeString(new byte[]{(byte)0x54,(byte)0xCB,(byte)0xE5,(byte)0x97,0x18,0x5C,(byte)0x67,(byte)0xEB,0x00,0x48,0x01,0x46,(byte)0xD7,0x04,(byte)0xC6,(byte)0xD7,0x79,(byte)0xB9,(byte)0xD1,0x41,0x5C,(byte)0x8A});
        emptyListText = decodeString(new byte[] {}); iconPath = decodeString(new byte[] {});
        recordStoreName = decodeString(new byte[] {}); savedNotice = decodeString(new byte[] {}); addFormTitle = decodeString(new byte[] {}); inputFieldLabel = decodeString(new byte[] {}); defaultText = decodeString(new byte[] {});
        charsetName = decodeString(new byte[]{0x45,(byte)0xFE,(byte)0xDD,0x52,0x00,0x09,0x72});
        instance = new ListEditorAltScreen();
    }

    // Decodes an encoded string literal; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] b) {
        byte[] key = {};
        int dataLen = b.length - 2;
        byte[] tmp = new byte[dataLen];
        for (int i = 0; i < dataLen; i++) {
            int t = b[i] & 0xFF;
            int k1 = (i * 13) & 0xFF;
            int k2 = key[(i * 7 + 3) & 15] & 0xFF;
            int k3 = key[i & 15] & 0xFF;
            tmp[i] = (byte) (((t ^ k1 ^ k2) - k3) & 0xFF);
        }
        int crc = 0;
        for (int i = 0; i < dataLen; i++) {
            crc = ((crc * 31) + (tmp[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((b[dataLen] & 0xFF) << 8) | (b[dataLen + 1] & 0xFF);
        if (crc != expected) return "";
        try {
            return new String(tmp, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String readStoredText(int recordId, String fallback) {
        try {
            RecordStore rs = lib.RecordStore.openRecordStore(recordStoreName, true);
            byte[] data = rs.getRecord(1);
            return new String(data, charsetName);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void writeStoredText(int recordId, String text) {
        try {
            RecordStore rs = lib.RecordStore.openRecordStore(recordStoreName, true);
            int count = rs.getNumRecords();
            if (count <= 0) {
                byte[] empty = new byte[0];
                for (int i = 0; i < 1 - count; i++) rs.addRecord(empty, 0, 0);
            }
            byte[] bytes = text.getBytes(charsetName);
            rs.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    private static void deleteStore(String name) {
        try { lib.RecordStore.deleteRecordStore(name); } catch (Exception e) {}
    }

    // The stored text holds the entries, each followed by "-"; a "-" within an entry is stored as character 1.
    private static void loadEntries() {
        String stored = readStoredText(1, defaultText);
        if (!stored.equals(defaultText)) {
            String sep = "-";
            Vector tmp = new Vector();
            String delim = sep;
            if (!stored.endsWith(sep)) stored = stored + sep;
            int start = 0;
            int idx = stored.indexOf(sep);
            while (idx != -1) {
                tmp.addElement(stored.substring(start, idx).replace('\u0001', '-'));
                start = idx + delim.length();
                idx = stored.indexOf(delim, start);
            }
            String[] arr = new String[tmp.size()];
            tmp.copyInto(arr);
            for (int i = 0; i < arr.length; i++) entries.addElement(arr[i]);
        }
    }

    public ListEditorAltScreen() {
        loadEntries();
        exitCommand = new Command(exitCommandLabel, Command.EXIT, 1);
        addCommand = new Command(addCommandLabel, Command.SCREEN, 1);
        removeCommand = new Command(removeCommandLabel, Command.SCREEN, 2);
        confirmCommand = new Command("", Command.OK, 1);
        backCommand = new Command(backCommandLabel, Command.EXIT, 1);
    }

    public static ListEditorAltScreen getInstance() {
        if (instance == null) instance = new ListEditorAltScreen();
        return instance;
    }

    public final void showMainScreen() {
        if (entries.size() <= 0) {
            mainForm = new Form(mainFormTitle);
            mainForm.append(emptyListText);
            mainForm.addCommand(exitCommand);
            mainForm.addCommand(addCommand);
            mainForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(mainForm);
        } else {
            try { icon = Image.createImage(iconPath); } catch (Exception e) {}
            mainForm = new Form(mainFormTitle);
            choiceGroup = new ChoiceGroup(null, Choice.EXCLUSIVE);
            for (int i = 0; i < entries.size(); i++) {
                String entry = (String) entries.elementAt(i);
                choiceGroup.append(entry, icon);
            }
            mainForm.append(choiceGroup);
            mainForm.addCommand(exitCommand);
            mainForm.addCommand(addCommand);
            mainForm.addCommand(removeCommand);
            mainForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(mainForm);
        }
    }

    @Override
    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCommand) {
            deleteStore(recordStoreName);
            if (entries.size() <= 0) {
                writeStoredText(1, "");
            } else {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < entries.size(); i++) {
                    String entry = (String) entries.elementAt(i);
                    sb.append(entry.replace('-', '\u0001') + "-");
                }
                writeStoredText(1, sb.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.sendChatMessage(savedNotice);
        }
        if (cmd == addCommand) {
            addForm = new Form(addFormTitle);
            inputField = new TextField(inputFieldLabel, null, 5000, TextField.ANY);
            addForm.append(inputField);
            addForm.addCommand(confirmCommand);
            addForm.addCommand(backCommand);
            addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
        }
        if (cmd == removeCommand) {
            int sel = choiceGroup.getSelectedIndex();
            if (sel < 0) return;
            String selStr = choiceGroup.getString(sel);
            for (int i = 0; i < entries.size(); i++) {
                String entry = (String) entries.elementAt(i);
                if (selStr.equals(entry)) {
                    entries.removeElementAt(i);
                    showMainScreen();
                    return;
                }
            }
        }
        if (cmd == backCommand) { showMainScreen(); }
        if (cmd == confirmCommand) {
            String inputText = inputField.getString();
            if (!inputText.equals("")) entries.addElement(inputText);
            showMainScreen();
        }
    }

    public static boolean containsEntry(String name) {
        name = PacketHandler.normalizeName(name);
        return entries.contains(name);
    }
}

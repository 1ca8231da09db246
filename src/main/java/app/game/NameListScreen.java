package app.game;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class NameListScreen implements CommandListener {
    // Strings must be ready before the instance below is created
    static { initStrings(); }

    private static Vector names = new Vector();
    private Command addCommand;
    private Form inputForm;
    private Form menuForm;
    private ChoiceGroup nameChoices;
    private Command removeCommand;
    private TextField inputField;
    private Image icon;
    private Command submitCommand;
    private static NameListScreen instance = new NameListScreen();
    private Command clearCommand;
    private Command doneCommand;

    public NameListScreen() {
        loadNames();
        clearCommand = new Command(clearLabel, 7, 1);
        addCommand = new Command(addLabel, 1, 1);
        removeCommand = new Command(removeLabel, 1, 2);
        submitCommand = new Command("", 4, 1);
        doneCommand = new Command(doneLabel, 7, 1);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, "" is returned on mismatch
    private static String decodeString(byte[] b) {
        int len = b.length - 2;
        byte[] k = new byte[]{};
        if (b.length < 2 || k.length == 0) return "";
        byte[] c = new byte[len];
        for (int i = 0; i < len; i++) {
            c[i] = (byte)(((b[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF) & 0xFF);
        }
        int s = 0;
        for (int i = 0; i < len; i++) {
            s = (s * 31 + (c[i] & 0xFF)) & 0xFFFF;
        }
        if (s != (((b[len] & 0xFF) << 8) | (b[len + 1] & 0xFF))) return "";
        try {
            return new String(c, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void saveNames(int i, String s1) {
        try {
            RecordStore recordstore = lib.RecordStore.openRecordStore(storeName, true);
            int j;
            if ((j = recordstore.getNumRecords()) <= 0) {
                byte empty[] = new byte[0];
                for (int k = 0; k < 1 - j; k++) recordstore.addRecord(empty, 0, empty.length);

            }
            byte bytes[] = s1.getBytes(charsetName);
            recordstore.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    private static String clearLabel;
    private static String addLabel;
    private static String removeLabel;
    private static String doneLabel;
    private static String menuTitle;
    private static String storeName;
    private static String iconPath;
    private static String defaultValue;
    private static String charsetName;
    private static String exitKey;
    private static String inputTitle;
    private static String inputLabel;

    private static void initStrings() {
        clearLabel = decodeString(new byte[]{});
        addLabel = decodeString(new byte[]{});
        removeLabel = decodeString(new byte[]{});
        doneLabel = decodeString(new byte[]{});
        menuTitle = decodeString(new byte[]{});
        iconPath = decodeString(new byte[]{});
        storeName = decodeString(new byte[]{});
        exitKey = decodeString(new byte[]{});
        inputTitle = decodeString(new byte[]{});
        inputLabel = decodeString(new byte[]{});
        defaultValue = decodeString(new byte[]{});
        charsetName = decodeString(new byte[]{});
    }

    public static boolean containsName(String s) {
        return names.contains(Device.normalizeName(s));
    }

    // The names are stored in one record, each followed by '-'; a '-' within a name is stored as character 1
    private static void loadNames() {
        String s = loadRecord(1, defaultValue);
        if (!s.equals(defaultValue)) {
            String s1 = "-";
            Vector vector = new Vector();
            if (!s.endsWith(s1)) s += s1;
            String s2 = s1;
            int j = 0;
            int i = s.indexOf(s1);
            while (i != -1) {
                vector.addElement(s.substring(j, i).replace('\u0001', '-'));
                j = i + s2.length();
                i = s.indexOf(s2, j);
            }
            String parts[] = new String[vector.size()];
            vector.copyInto(parts);
            for (int k = 0; k < parts.length; k++) names.addElement(parts[k]);

        }
    }

    public static NameListScreen getInstance() {
        if (instance == null) instance = new NameListScreen();
        return instance;
    }

    private static String loadRecord(int i, String s) {
        try {
            RecordStore recordstore = lib.RecordStore.openRecordStore(storeName, true);
            byte record[] = recordstore.getRecord(1);
            return new String(record, charsetName);
        } catch (Exception e) {
            return s;
        }
    }

    private static void deleteStore(String s) {
        try {
            lib.RecordStore.deleteRecordStore(s);
        } catch (Exception e) {
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == clearCommand) {
            deleteStore(storeName);
            if (names.size() <= 0) {
                saveNames(1, "");
            } else {
                StringBuffer stringbuffer = new StringBuffer();
                for (int j = 0; j < names.size(); j++) {
                    String s2 = (String) names.elementAt(j);
                    stringbuffer.append(s2.replace('-', '\u0001') + "-");
                }

                saveNames(1, stringbuffer.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.sendMessage(exitKey);
        }
        if (command == addCommand) {
            inputForm = new Form(inputTitle);
            inputForm.append(inputField = new TextField(inputLabel, null, 5000, 0));
            inputForm.addCommand(submitCommand);
            inputForm.addCommand(doneCommand);
            inputForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(inputForm);
        }
        if (command == removeCommand) {
            int i = nameChoices.getSelectedIndex();
            if (i >= 0) {
                String s = nameChoices.getString(i);
                for (int k = 0; k < names.size(); k++) {
                    String s1 = (String) names.elementAt(k);
                    if (!s.equals(s1)) continue;
                    names.removeElementAt(k);
                    showMenu();
                    return;
                }
            }
        }
        if (command == doneCommand) showMenu();
        if (command == submitCommand) {
            String s3 = inputField.getString();
            if (!s3.equals("")) names.addElement(s3);
            showMenu();
        }
    }

    public final void showMenu() {
        if (names.size() <= 0) {
            menuForm = new Form(menuTitle);
            menuForm.addCommand(clearCommand);
            menuForm.addCommand(addCommand);
            menuForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
        } else {
            try {
                icon = Image.createImage(iconPath);
            } catch (Exception e) {
            }
            menuForm = new Form(menuTitle);
            nameChoices = new ChoiceGroup(null, 1);
            for (int i = 0; i < names.size(); i++) {
                String s = (String) names.elementAt(i);
                nameChoices.append(s, icon);
            }

            menuForm.append(nameChoices);
            menuForm.addCommand(clearCommand);
            menuForm.addCommand(addCommand);
            menuForm.addCommand(removeCommand);
            menuForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
        }
    }
}

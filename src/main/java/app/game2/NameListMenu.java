package app.game2;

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

public final class NameListMenu implements CommandListener {
    private Form listForm;
    private Form addForm;
    private ChoiceGroup choices;
    private TextField nameField;

    private Command saveCommand;
    private Command addCommand;
    private Command removeCommand;
    private Command okCommand;
    private Command cancelCommand;

    private Image icon;

    private static String saveLabel;
    private static String addLabel;
    private static String removeLabel;
    private static String cancelLabel;
    private static String listTitle;
    private static String iconPath;
    private static String storeName;
    private static String nextScreenId;
    private static String addTitle;
    private static String inputLabel;
    private static String emptyValue;
    private static String charset;

    private static Vector names = new Vector();

    static {
        initStrings();
    }

    private static NameListMenu instance = new NameListMenu();

    public NameListMenu() {
        loadNames();
        saveCommand = new Command(saveLabel, Command.EXIT, 1);
        addCommand = new Command(addLabel, Command.SCREEN, 1);
        removeCommand = new Command(removeLabel, Command.SCREEN, 2);
        okCommand = new Command("", Command.OK, 1);
        cancelCommand = new Command(cancelLabel, Command.EXIT, 1);
    }

    private static String decodeString(byte[] data) {
        int payloadLength = data.length - 2;
        byte[] working = new byte[payloadLength];
        byte[] keyBytes = {};
        for (int i = 0; i < payloadLength; i++) {
            working[i] = (byte) ((data[i] & 0xFF ^ i * 13 & 0xFF ^ keyBytes[i * 7 + 3 & 0xF] & 0xFF)
                    - (keyBytes[i & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLength; i++) {
            checksum = checksum * 31 + (working[i] & 0xFF) & 0xFFFF;
        }
        int expected = (data[payloadLength] & 0xFF) << 8
                | data[payloadLength + 1] & 0xFF;
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(working, 0, payloadLength, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void writeRecord(int index, String value) {
        try {
            RecordStore store = lib.RecordStore.openRecordStore(storeName, true);
            int existing = store.getNumRecords();
            if (existing <= 0) {
                byte[] blank = new byte[0];
                for (int i = 0; i < 1 - existing; i++) {
                    store.addRecord(blank, 0, 0);
                }
            }
            byte[] data = value.getBytes(charset);
            store.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
        }
    }

    private static void initStrings() {
        saveLabel = decodeString(new byte[]{});
        addLabel = decodeString(new byte[]{});
        removeLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        listTitle = decodeString(new byte[]{});
        iconPath = decodeString(new byte[]{});
        storeName = decodeString(new byte[]{});
        nextScreenId = decodeString(new byte[]{});
        addTitle = decodeString(new byte[]{});
        inputLabel = decodeString(new byte[]{});
        emptyValue = decodeString(new byte[]{});
        charset = decodeString(new byte[]{});
    }

    public static boolean isBlocked(String name) {
        return names.contains(Utils.normalize(name));
    }

    private static void loadNames() {
        String data = readStoredNames(1, emptyValue);
        if (!data.equals(emptyValue)) {
            String delimiter = "-";
            Vector parts = new Vector();
            String text = data;
            String separator = delimiter;
            if (!text.endsWith(separator)) {
                text = text + separator;
            }
            int start = 0;
            String remaining = text;
            int index = remaining.indexOf(separator);
            while (index != -1) {
                parts.addElement(remaining.substring(start, index).replace('\u0001', '-'));
                start = index + separator.length();
                index = remaining.indexOf(separator, start);
            }
            String[] result = new String[parts.size()];
            parts.copyInto(result);
            for (int i = 0; i < result.length; i++) {
                names.addElement(result[i]);
            }
        }
    }

    public static NameListMenu getInstance() {
        if (instance == null) {
            instance = new NameListMenu();
        }
        return instance;
    }

    private static String readStoredNames(int index, String fallback) {
        try {
            RecordStore store = lib.RecordStore.openRecordStore(storeName, true);
            byte[] data = store.getRecord(1);
            String value = new String(data, charset);
            return value;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void deleteStore(String name) {
        try {
            lib.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            deleteStore(storeName);
            if (names.size() <= 0) {
                writeRecord(1, "");
            } else {
                StringBuffer nameList = new StringBuffer();
                for (int i = 0; i < names.size(); i++) {
                    String name = (String) names.elementAt(i);
                    nameList.append(name.replace('-', '\u0001') + "-");
                }
                writeRecord(1, nameList.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(Screens.previousScreen);
            Settings.openScreen(nextScreenId);
        }
        if (command == addCommand) {
            addForm = new Form(addTitle);
            nameField = new TextField(inputLabel, null, 5000, TextField.ANY);
            addForm.append(nameField);
            addForm.addCommand(okCommand);
            addForm.addCommand(cancelCommand);
            addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
        }
        if (command == removeCommand) {
            int index = choices.getSelectedIndex();
            if (index < 0) {
                return;
            }
            String text = choices.getString(index);
            for (int i = 0; i < names.size(); i++) {
                if (text.equals((String) names.elementAt(i))) {
                    names.removeElementAt(i);
                    showMenu();
                    return;
                }
            }
        } else if (command == cancelCommand) {
            showMenu();
        }
        if (command == okCommand) {
            String newName = nameField.getString();
            if (!newName.equals("")) {
                names.addElement(newName);
            }
            showMenu();
        }
    }

    public final void showMenu() {
        if (names.size() <= 0) {
            listForm = new Form(listTitle);
            listForm.addCommand(saveCommand);
            listForm.addCommand(addCommand);
            listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        } else {
            try {
                icon = Image.createImage(iconPath);
            } catch (Exception e) {
            }
            listForm = new Form(listTitle);
            choices = new ChoiceGroup(null, Choice.EXCLUSIVE);
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.elementAt(i);
                choices.append(name, icon);
            }
            listForm.append(choices);
            listForm.addCommand(saveCommand);
            listForm.addCommand(addCommand);
            listForm.addCommand(removeCommand);
            listForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        }
    }
}

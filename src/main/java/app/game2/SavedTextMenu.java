package app.game2;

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

public final class SavedTextMenu implements CommandListener {

    private static SavedTextMenu instance;
    
    private static String backLabel;

    private static String addTitle;

    private static String exitLabel;

    private static String returnScreenName;

    private static String deleteLabel;

    private static String menuTitle;

    private static String inputTitle;

    private static String defaultText;

    private static String addLabel;

    private static String charsetName;

    private static String storeName;

    private static String itemIconPath;


    static {
        initStrings();
        items = new Vector();

        instance = new SavedTextMenu();


    }
    // Saved entries, persisted as a single '-' separated record; a '-' within an entry is stored as character 1
    private static Vector items;

    private ChoiceGroup itemChoice;
    private Image itemImage;

    private Command exitCommand;
    private Command addCommand;
    private Command deleteCommand;
    private Command saveCommand;
    private Command backCommand;

    private Form menuForm;
    private Form addForm;

    private TextField inputField;


    public SavedTextMenu() {
        loadItems();
        exitCommand = new Command(exitLabel, Command.EXIT, 1);
        addCommand = new Command(addLabel, Command.SCREEN, 1);
        deleteCommand = new Command(deleteLabel, Command.SCREEN, 2);
        saveCommand = new Command("", Command.OK, 1);
        backCommand = new Command(backLabel, Command.EXIT, 1);
    }

    private static String readStoredText(int index,String fallback) {
        try {
            byte[] data = RecordStore.openRecordStore(storeName, true).getRecord(1);
            return new String(data, charsetName);
        } catch (Exception ex) {
            return fallback;
        }
    }

    @Override
    public final void commandAction(Command command, Displayable disp) {
        if (command == exitCommand) {
            deleteStore(storeName);
            if (items.size() <= 0) {
                writeStoredText(1, "");
            } else {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < items.size(); i++) {
                    String item = (String) items.elementAt(i);
                    buffer.append(item.replace('-', '\u0001') + "-");
                }
                writeStoredText(1, buffer.toString());
            }

            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.sendChat(returnScreenName);
        }

        if (command == addCommand) {
            addForm = new Form(addTitle);
            inputField = new TextField(inputTitle, null, 5000, TextField.ANY);

            addForm.append(inputField);
            addForm.addCommand(saveCommand);
            addForm.addCommand(backCommand);
            addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(addForm);

        }

        if (command == deleteCommand) {
            
            int index = itemChoice.getSelectedIndex();
            if (index < 0) {
                return;
            }

            String deleted = itemChoice.getString(index);
            for (int i = 0; i < items.size(); i++) {
                if (deleted.equals((String) items.elementAt(i))) {
                    items.removeElementAt(i);

                    showMenu();
                    return;
                }

            }
            
        } else {
            if (command == backCommand) {
                showMenu();
            }

            if (command == saveCommand) {
                String savedText;
                if (!(savedText = inputField.getString()).equals("")) {
                    items.addElement(savedText);
                }
                showMenu();
                return;
            }

        }
        
    }

    private static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ex) {
        }

    }

    private static void initStrings() {
        exitLabel = decodeString(new byte[]
        {
        });

        addLabel = decodeString(new byte[]
        {
        });

        deleteLabel = decodeString(new byte[]
        {
        });

        backLabel = decodeString(new byte[]
        {
           117, 0, -40, 118, 28, -74, 116
        });

        menuTitle = decodeString(new byte[]
        {
        });

        itemIconPath = decodeString(new byte[]
        {
        });

        storeName = decodeString(new byte[]
        {
        });

        returnScreenName = decodeString(new byte[]
        {
        });

        addTitle = decodeString(new byte[]
        {
        });

        inputTitle = decodeString(new byte[]
        {
        });

        defaultText = decodeString(new byte[]
        {
        });

        charsetName = decodeString(new byte[]
        {
        });


    }

    public static boolean containsItem(String name) {
        return items.contains(ImageDecoder.normalize(name));
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the result
    private static String decodeString(byte[] enc) {
        byte[] keys = {};
        int length = enc.length - 2;
        byte[] decoded = new byte[length];
        for (int j = 0; j < length; j++) {
            decoded[j] = (byte) (((enc[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (0xFF & keys[(j * 7 + 3) % 0x10])) - (0xFF & keys[(j) & 0xF]) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; j++) {
            checksum = (checksum * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
        }
        int stored = ((enc[length] & 0xFF) << 8) | (enc[length + 1] & 0xFF);
        if (checksum != stored) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void loadItems() {
        String stored;
        if (!(stored = readStoredText(1, defaultText)).equals(defaultText)) {
            String delimiter = "-";
            Vector parts = new Vector();
            if (!stored.endsWith(delimiter)) {
                stored += delimiter;
            }
            int start = 0;

            for (int index = stored.indexOf(delimiter); index != -1; index = stored.indexOf(delimiter, start)) {
                parts.addElement(stored.substring(start, index).replace('\u0001', '-'));
                start = index + delimiter.length();
            }
            String[] arr = new String[parts.size()];
            parts.copyInto(arr);

            for (int k = 0; k < arr.length; k++) {
                items.addElement(arr[k]);

            }

        }

    }

    public static SavedTextMenu getInstance() {
        if (instance == null) {
            instance = new SavedTextMenu();
        }
        return instance;
    }


    public final void showMenu() {
        if (items.size() <= 0) {
            menuForm = new Form(menuTitle);
            menuForm.addCommand(exitCommand);
            menuForm.addCommand(addCommand);
            menuForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
            return;
        }
        try {
            itemImage = Image.createImage(itemIconPath);
        } catch (Exception ex) {
        }

        menuForm = new Form(menuTitle);
        itemChoice = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
        for (int i = 0; i < items.size(); i++) {
            String item = (String) items.elementAt(i);

            itemChoice.append(item, itemImage);

        }

        menuForm.append(itemChoice);
        menuForm.addCommand(exitCommand);
        menuForm.addCommand(addCommand);
        menuForm.addCommand(deleteCommand);
        menuForm.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);

    }

    private static void writeStoredText(int index,String text) {
        try {
            javax.microedition.rms.RecordStore store = RecordStore.openRecordStore(storeName, true);
            int count = store.getNumRecords();
            if (count <= 0) {
                byte[] empty = new byte[0];
                for (int j = 0; j < 1 - count; j++) {
                    store.addRecord(empty, 0, 0);
                }
            }
            byte[] data = text.getBytes(charsetName);
            store.setRecord(1, data, 0, data.length);
        } catch (Exception e) {

        }
    }

}

/*
 * Keeps a list of stored entries on two MIDP screens: a list form with an exclusive choice, and an
 * edit form with name, address and port fields. show() loads EntryStore and builds the list.
 * commandAction sends each command to a handler by checking which current form raised it, and both
 * forms are rebuilt on each visit. Adding or deleting changes EntryStore, then loadServers copies
 * the record store into GameMidlet's parallel arrays and the list is rebuilt. selectedIndex keeps
 * the chosen row across these rebuilds.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class ServerMenu implements CommandListener {

    private static String nameLabel;
    private static String addressLabel;
    private static String portLabel;
    private static String storeName;

    private Form listForm;
    private Form editForm;
    private TextField nameField;
    private TextField addressField;
    private TextField portField;
    private ChoiceGroup serverChoice;

    /**
     * These labels come from static fields that the static initializer sets when the class loads,
     * which happens before any instance and its Command fields exist.
     */
    private final Command cmdAdd = new Command(addLabel, Command.SCREEN, 1);
    private final Command cmdDelete = new Command(deleteLabel, Command.SCREEN, 2);
    private final Command cmdBack = new Command(backLabel, Command.CANCEL, 3);
    private final Command cmdSave = new Command(saveLabel, Command.OK, 1);
    private final Command cmdCancel = new Command(cancelLabel, Command.CANCEL, 2);

    /**
     * -1 means no row is chosen; showServerList turns any out-of-range value into 0.
     */
    private int selectedIndex = -1;

    private static ServerMenu instance;

    private ServerMenu() {
    }

    private void loadServers() {
        try {
            byte[] data = RMS.load(storeName);
            if (data != null && data.length > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                // The count is read as an unsigned byte, so the store holds 0 to 255 entries.
                int count = dis.readByte() & 0xFF;

                // All six arrays get the same length before the loop, so index i describes one
                // entry in every array.
                GameMidlet.itemNames = new String[count];
                GameMidlet.itemDescriptions = new String[count];
                GameMidlet.itemLevels = new short[count];
                GameMidlet.itemTypes = new byte[count];
                GameMidlet.itemCounts = new int[count];
                GameMidlet.itemExtra = new byte[count];

                // Each entry is read in this fixed order: two UTF strings, a short, a byte and an
                // int; itemExtra is not stored and is reset to 0.
                for (int i = 0; i < count; i++) {
                    GameMidlet.itemNames[i] = dis.readUTF();
                    GameMidlet.itemDescriptions[i] = dis.readUTF();
                    GameMidlet.itemLevels[i] = dis.readShort();
                    GameMidlet.itemTypes[i] = dis.readByte();
                    GameMidlet.itemCounts[i] = dis.readInt();
                    GameMidlet.itemExtra[i] = 0;
                }
                dis.close();
            }
            // This runs even when the store is missing or empty; an exception partway through
            // skips it and leaves the arrays partly filled.
            EntryStore.applyToGame();
            MainMenu.restoreSelection();
        } catch (Exception e) {
            // unreadable stored data is ignored
        }
    }

    private void showServerList() {
        listForm = new Form(listTitle);
        serverChoice = null;

        // With no entries there is no Delete command and serverChoice stays null, which
        // handleListCommand checks before reading a selection.
        if (EntryStore.entries.size() == 0) {
            listForm.append(new StringItem(null, emptyListText));
            listForm.addCommand(cmdAdd);
            listForm.addCommand(cmdBack);
            listForm.setCommandListener(this);
            return;
        }

        String[] items = new String[EntryStore.entries.size()];
        for (int i = 0; i < EntryStore.entries.size(); i++) {
            // Each entry is a String[]; only element 0 is shown as the row label.
            items[i] = ((String[]) EntryStore.entries.elementAt(i))[0];
        }

        serverChoice = new ChoiceGroup(null, Choice.EXCLUSIVE, items, null);
        // For example, a selectedIndex of 3 with 2 items falls to the else branch and becomes 0.
        if (selectedIndex >= 0 && selectedIndex < items.length) {
            serverChoice.setSelectedIndex(selectedIndex, true);
        } else {
            selectedIndex = 0;
            serverChoice.setSelectedIndex(0, true);
        }
        listForm.append(serverChoice);

        listForm.addCommand(cmdAdd);
        listForm.addCommand(cmdDelete);
        listForm.addCommand(cmdBack);
        listForm.setCommandListener(this);
    }

    @Override
    public void commandAction(Command cmd, Displayable screen) {
        // The forms are recreated on each visit, so only the current instances match.
        if (screen == listForm) {
            handleListCommand(cmd);
        } else if (screen == editForm) {
            handleAddCommand(cmd);
        }
    }

    private void handleListCommand(Command cmd) {
        // The selection is captured before dispatch so that a rebuilt list can reselect the same
        // row.
        selectedIndex = serverChoice != null && EntryStore.entries.size() > 0
                ? serverChoice.getSelectedIndex() : -1;

        if (cmd == cmdBack) {
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        } else if (cmd == cmdAdd) {
            showAddForm();
        } else if (cmd == cmdDelete) {
            if (selectedIndex >= 0 && selectedIndex < EntryStore.entries.size()) {
                EntryStore.removeAt(selectedIndex);
                // Deleting row 2 of 3 leaves 2 entries and selects row 1; deleting the only entry
                // gives -1, and the rebuilt list shows the empty text.
                selectedIndex = Math.min(selectedIndex, EntryStore.entries.size() - 1);
                loadServers();
                showServerList();
                Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
            }
        }
    }

    private void showAddForm() {
        editForm = new Form(editTitle);
        // New fields on each visit mean no text is left over from an earlier add.
        nameField = new TextField(nameLabel, "", 32, TextField.ANY);
        editForm.append(nameField);
        addressField = new TextField(addressLabel, "", 64, TextField.ANY);
        editForm.append(addressField);
        portField = new TextField(portLabel, "", 6, TextField.NUMERIC);
        editForm.append(portField);

        editForm.addCommand(cmdSave);
        editForm.addCommand(cmdCancel);
        editForm.setCommandListener(this);

        Display.getDisplay(GameMidlet.instance).setCurrent(editForm);
    }

    private void handleAddCommand(Command cmd) {
        if (cmd == cmdSave) {
            String name = nameField.getString().trim();
            String addr = addressField.getString().trim();
            String port = portField.getString().trim();

            // If any trimmed field is blank, nothing is saved and the current list form is shown
            // again without a rebuild.
            if (name.length() == 0 || addr.length() == 0 || port.length() == 0) {
                Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
                return;
            }

            EntryStore.add(name, addr, port);
            // This reloads the game arrays and rebuilds the list so the new entry appears;
            // selectedIndex stays as it was.
            loadServers();
            showServerList();
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        } else {
            Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
        }
    }

    public static ServerMenu getInstance() {
        // The single instance is created on first use and kept for the life of the class.
        if (instance == null) instance = new ServerMenu();
        return instance;
    }

    public void show() {
        EntryStore.load();
        showServerList();
        Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
    }

    // Decodes an obfuscated string literal; returns "" when the checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};

        // The last two bytes hold a big-endian checksum, and the bytes before them are the
        // payload.
        int len = data.length - 2;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++) {
            // Each byte is XORed with a mask from its position, i*13 kept to 8 bits. It is then
            // XORed with one key byte and has another subtracted modulo 256, with both key indexes
            // held to 0..15 by the &15.
            int v = (data[i] & 0xFF) ^ ((i * 13) & 0xFF);
            v ^= (key[(i * 7 + 3) & 15] & 0xFF);
            v = (v - (key[i & 15] & 0xFF)) & 0xFF;
            result[i] = (byte) v;
        }

        int sum = 0;
        for (int i = 0; i < len; i++) {
            // This is a 16-bit rolling hash; for payload bytes 1 and 2 the sum goes 1, then 1*31+2
            // = 33, so the trailer must be 0x00 0x21.
            sum = (sum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != expected) return "";

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String addLabel;
    private static String deleteLabel;
    private static String backLabel;
    private static String saveLabel;
    private static String cancelLabel;
    private static String listTitle;
    private static String emptyListText;
    private static String editTitle;

    static {
        // The labels are set once here, before any Command field reads them.
        initStrings();
    }

    private static void initStrings() {
        addLabel      = decodeString(new byte[]{});
        deleteLabel    = decodeString(new byte[]{});
        backLabel      = decodeString(new byte[]{});
        saveLabel      = decodeString(new byte[]{});
        cancelLabel    = decodeString(new byte[]{});
        listTitle      = decodeString(new byte[]{});
        emptyListText  = decodeString(new byte[]{});
        editTitle      = decodeString(new byte[]{});
        nameLabel      = decodeString(new byte[]{});
        addressLabel   = decodeString(new byte[]{});
        portLabel      = decodeString(new byte[]{});
        storeName        = decodeString(new byte[]{});
    }
}

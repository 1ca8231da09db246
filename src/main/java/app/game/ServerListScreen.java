/*
 * Manages a list of stored server entries through two forms: a list of entry names and an entry
 * form with name, address and port fields. A single instance comes from getInstance, and show()
 * reloads RecordStore3 and builds the list form before displaying it. Every command goes through
 * commandAction, which routes it by the form that raised it. Adding an entry or using editCommand
 * changes RecordStore3, then calls loadFromStorage, which refills the parallel GameMidlet arrays
 * from a stored record and calls RecordStore3.applyToGame and MainMenuScreen3.loadSelectedSlot.
 * After that the list form is rebuilt and shown again; selectedIndex carries the chosen row across
 * these rebuilds.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class ServerListScreen implements CommandListener {

    private static ServerListScreen instance;
    private static String menuTitle;
    private static String emptyListText;
    private static String editTitle;
    private static String nameLabel;
    private static String addressLabel;
    private static String portLabel;
    private static String addText;
    private static String editText;
    private static String backText;
    private static String saveText;
    private static String cancelText;
    private static String recordStoreName;

    /**
     * These instance initializers run after the static initializer has set the label strings, so
     * each command gets its label.
     */
    private Command addCommand = new Command(addText, Command.SCREEN, 1);
    private Command editCommand = new Command(editText, Command.SCREEN, 2);
    private Command backCommand = new Command(backText, Command.CANCEL, 3);
    private Command saveCommand = new Command(saveText, Command.OK, 1);
    private Command cancelCommand = new Command(cancelText, Command.CANCEL, 2);
    private Form menuForm;
    private Form editForm;
    private ChoiceGroup serverGroup;
    private TextField nameField;
    private TextField addressField;
    private TextField portField;
    /**
     * -1 means no row is selected; otherwise it is an index into RecordStore3.records.
     */
    private int selectedIndex = -1;

    static {
        initStrings();
    }

    private ServerListScreen() {
    }

    private void loadFromStorage() {
        try {
            // Record layout: one unsigned count byte (at most 255 entries), then for each entry a
            // UTF name, a UTF value, a short level, a byte type and an int count; flags are reset
            // to 0 rather than read.
            byte[] data = RMS.readRecord(recordStoreName);
            // A missing or empty record leaves the GameMidlet arrays unchanged, but applyToGame
            // and loadSelectedSlot still run.
            if (data != null && data.length > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int count = in.readByte() & 0xFF;
                GameMidlet.names = new String[count];
                GameMidlet.values = new String[count];
                GameMidlet.levels = new short[count];
                GameMidlet.types = new byte[count];
                GameMidlet.counts = new int[count];
                GameMidlet.flags = new byte[count];
                // If reading throws partway through, the catch below swallows it and the arrays
                // already replaced keep only the entries read so far.
                for (int i = 0; i < count; ++i) {
                    GameMidlet.names[i] = in.readUTF();
                    GameMidlet.values[i] = in.readUTF();
                    GameMidlet.levels[i] = in.readShort();
                    GameMidlet.types[i] = in.readByte();
                    GameMidlet.counts[i] = in.readInt();
                    GameMidlet.flags[i] = 0;
                }
                in.close();
            }
            RecordStore3.applyToGame();
            MainMenuScreen3.loadSelectedSlot();
        } catch (Exception e) {
            // Load errors are ignored.
        }
    }

    private void showList() {
        menuForm = new Form(menuTitle);
        // Nulling the group lets handleListCommand treat an empty list as having no selection.
        serverGroup = null;
        // An empty list shows a message and offers only add and back, because there is no row for
        // editCommand to act on.
        if (RecordStore3.records.size() == 0) {
            menuForm.append(new StringItem(null, emptyListText));
            menuForm.addCommand(addCommand);
            menuForm.addCommand(backCommand);
            menuForm.setCommandListener(this);
            return;
        }

        String[] items = new String[RecordStore3.records.size()];
        for (int i = 0; i < RecordStore3.records.size(); ++i) {
            String[] row = (String[]) RecordStore3.records.elementAt(i);
            items[i] = row[0];
        }
        serverGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, items, null);
        // An out-of-range index falls back to the first row; for example, selectedIndex 5 with 3
        // entries becomes 0.
        if (selectedIndex < 0 || selectedIndex >= items.length) {
            selectedIndex = 0;
        }
        serverGroup.setSelectedIndex(selectedIndex, true);
        menuForm.append(serverGroup);
        menuForm.addCommand(addCommand);
        menuForm.addCommand(editCommand);
        menuForm.addCommand(backCommand);
        menuForm.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Commands from any other displayable are ignored.
        if (d == menuForm) {
            handleListCommand(c);
        } else if (d == editForm) {
            handleEditCommand(c);
        }
    }

    /**
     * Same decoding as OptionsScreen: the trailing two bytes are a 16-bit checksum of the decoded
     * bytes, and any failure returns "".
     */
    private static String decodeString(byte[] e) {
        int len = e.length - 2, i, sum;
        byte[] key = new byte[] {};
        if (e.length < 2 || key.length == 0) return "";
        byte[] res = new byte[len];
        for (i = 0; i < len; ++i) res[i] = (byte) ((e[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 15] & 0xff) - (key[i & 15] & 0xff) & 0xff);
        for (i = 0, sum = 0; i < len; sum = (res[i++] & 0xff) + 31 * (sum & 0xffff) & 0xffff);
        if (sum != (((e[len] & 0xff) << 8) | (e[len + 1] & 0xff))) return "";
        try { return new String(res, 0, len, "UTF-8"); } catch (Exception ex) { return ""; }
    } public void show() {
        RecordStore3.load();
        showList();
        Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
    }

    private static void initStrings() {
        addText = decodeString(new byte[] {});
        editText = decodeString(new byte[] {});
        backText = decodeString(new byte[] {});
        saveText = decodeString(new byte[] {});
        cancelText = decodeString(new byte[] {});
        menuTitle = decodeString(new byte[] {});
        emptyListText = decodeString(new byte[] {});
        editTitle = decodeString(new byte[] {});
        nameLabel = decodeString(new byte[] {});
        addressLabel = decodeString(new byte[] {});
        portLabel = decodeString(new byte[] {});
        recordStoreName = decodeString(new byte[] {});
    }	private void showEditForm() {
        // A fresh form with empty fields is built each time, so nothing from an earlier entry is
        // carried over.
        editForm = new Form(editTitle);
        nameField = new TextField(nameLabel, "", 32, TextField.ANY);
        editForm.append(nameField);
        addressField = new TextField(addressLabel, "", 64, TextField.ANY);
        editForm.append(addressField);
        portField = new TextField(portLabel, "", 6, TextField.NUMERIC);
        editForm.append(portField);
        editForm.addCommand(saveCommand);
        editForm.addCommand(cancelCommand);
        editForm.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(editForm);
    }

    public static ServerListScreen getInstance() {
        if (instance == null) {
            instance = new ServerListScreen();
        }
        return instance;
    }

    private void handleEditCommand(Command c) {
        if (c == saveCommand) {
            // All three fields are trimmed; if any is blank the display returns to the list and
            // nothing is added.
            String name = nameField.getString().trim();
            String address = addressField.getString().trim();
            String port = portField.getString().trim();
            if (name.length() == 0 || address.length() == 0 || port.length() == 0) {
                Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
                return;
            }
            // showList builds a new menuForm, so the display must be pointed at the new instance
            // afterwards; the old form is no longer the one commandAction recognizes.
            RecordStore3.add(name, address, port);
            loadFromStorage();
            showList();
            Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
        } else {
            Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
        }
    }

    private void handleListCommand(Command c) {
        // The selection is read before dispatch, so every branch sees the row chosen when the
        // command fired; it is -1 when the list is empty.
        selectedIndex = serverGroup == null || RecordStore3.records.size() <= 0 ? -1 : serverGroup.getSelectedIndex();
        if (c == backCommand) {
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        } else if (c == addCommand) {
            showEditForm();
        } else if (c == editCommand && selectedIndex >= 0 && selectedIndex < RecordStore3.records.size()) {
            RecordStore3.removeAt(selectedIndex);
            selectedIndex = Math.min(selectedIndex, RecordStore3.records.size() - 1);
            loadFromStorage();
            showList();
            Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
        }
    }
}

/*
 * Keeps a list of saved login profiles, each a String[3] of name, address and server name, in one
 * record-store string. reload reads that record into entries, rebuilds the list form and shows it.
 * commandAction routes commands by which form raised them. Saving an edit writes entries back and
 * reloads, and delete saves and rebuilds. Connect copies the chosen profile into MainMenuScreen3,
 * stores name and address under their own keys, picks the matching server slot, shows the game
 * canvas and sends a login. selectedIndex and editIndex carry state between the list and editor
 * screens.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class ProfileList implements CommandListener {
    private static ProfileList instance;
    /**
     * Field initializers read the static labels, which the static block has already set because
     * class initialization finishes before getInstance can construct an instance; type 1 is
     * Command.SCREEN.
     */
    private final Command newCommand = new Command(newLabel, 1, 1);
    private final Command editCommand = new Command(editLabel, 1, 2);
    private final Command deleteCommand = new Command(deleteLabel, 1, 3);
    private final Command connectCommand = new Command(connectLabel, 1, 4);
    /**
     * Type 3 is Command.CANCEL, so the platform may place this back action like a cancel.
     */
    private final Command backCommand = new Command(backLabel, 3, 5);
    /**
     * Save uses type 4 (Command.OK) and cancel type 3 (Command.CANCEL).
     */
    private final Command saveCommand = new Command(saveLabel, 4, 1);
    private final Command cancelCommand = new Command(cancelLabel, 3, 2);
    private Form listForm;
    private ChoiceGroup listChoice;
    private Form editForm;
    private TextField nameField;
    private TextField addressField;
    private ChoiceGroup serverChoice;
    /**
     * The list form last built by buildList; cancel, an empty-name save and reload all return
     * here.
     */
    private Displayable currentScreen;
    /**
     * Each element is a String[3] of name, address and server, in the same order saveEntries
     * writes them.
     */
    private SyncVector entries = new SyncVector();
    /**
     * Position in entries of the highlighted profile, or -1 when the list is empty.
     */
    private int selectedIndex = -1;
    /**
     * -1 when the editor is adding a profile; otherwise the position that a save replaces.
     */
    private int editIndex = -1;
    private static String listTitle;
    private static String addTitle;
    private static String editTitle;
    private static String nameLabel;
    private static String addressLabel;
    private static String serverLabel;
    private static String newLabel;
    private static String editLabel;
    private static String deleteLabel;
    private static String connectLabel;
    private static String backLabel;
    private static String saveLabel;
    private static String cancelLabel;
    private static String defaultServer;
    private static String nameKey;
    private static String addressKey;
    private static String entriesKey;
    private static String serverKey;
    private static String itemSeparator;

    /**
     * Instances come only from getInstance.
     */
    private ProfileList() {
    }

    // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] decoded = new byte[length];

        for (int index = 0; index < length; ++index) {
            decoded[index] = (byte) ((255 & encoded[index] ^ 255 & index * 13 ^ 255 & key[7 * index + 3 & 15]) - (255 & key[15 & index]) & 255);
        }

        int checksum = 0;

        for (int index = 0; index < length; ++index) {
            checksum = checksum * 31 + (255 & decoded[index]) & '\uffff';
        }

        if (checksum != ((255 & encoded[length]) << 8 | 255 & encoded[length + 1])) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initStrings() {
        newLabel = decodeString(new byte[]{});
        editLabel = decodeString(new byte[]{});
        deleteLabel = decodeString(new byte[]{});
        connectLabel = decodeString(new byte[]{});
        backLabel = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        listTitle = decodeString(new byte[]{});
        itemSeparator = decodeString(new byte[]{});
        serverKey = decodeString(new byte[]{});
        addTitle = decodeString(new byte[]{});
        editTitle = decodeString(new byte[]{});
        nameLabel = decodeString(new byte[]{});
        addressLabel = decodeString(new byte[]{});
        defaultServer = decodeString(new byte[]{});
        serverLabel = decodeString(new byte[]{});
        nameKey = decodeString(new byte[]{});
        addressKey = decodeString(new byte[]{});
        entriesKey = decodeString(new byte[]{});
    }

    /**
     * Created on the first call and reused afterwards, so entries and selection survive between
     * visits.
     */
    public static ProfileList getInstance() {
        if (instance == null) {
            instance = new ProfileList();
        }

        return instance;
    }

    /**
     * Order matters: buildList sets currentScreen, which is then shown.
     */
    public void reload() {
        this.loadEntries();
        this.buildList();
        Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
    }

    private void loadEntries() {
        String stored;
        // A missing or empty record leaves the in-memory entries as they are; the list is cleared
        // only once there is data to parse.
        if ((stored = RMS.loadString(entriesKey)) != null && stored.length() != 0) {
            this.entries.removeAllElements();
            String[] lines = split(stored, "\n");
            // Entries take three lines each, or two when no server line was stored.
            byte fieldsPerEntry;
            // Any line count divisible by three is read as three-line entries, e.g. 6 lines give
            // two entries; 4 lines give two two-line entries using the fallback server.
            if (lines.length % 3 == 0) {
                fieldsPerEntry = 3;
            } else {
                fieldsPerEntry = 2;
            }

            String fallbackServer;
            // Two-line entries take the first known server name, or defaultServer when no names
            // are loaded.
            if (GameMidlet.names != null && GameMidlet.names.length > 0) {
                fallbackServer = GameMidlet.names[0];
            } else {
                fallbackServer = defaultServer;
            }

            for (int start = 0; start + fieldsPerEntry - 1 < lines.length; start += fieldsPerEntry) {
                String server = fieldsPerEntry == 3 ? lines[start + 2] : fallbackServer;
                this.entries.addElement(new String[]{lines[start], lines[start + 1], server});
            }

            // An existing selection is kept; only an unset one moves to the first entry.
            if (this.entries.size() > 0 && this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }

        }
    }

    /**
     * Builds a new form on every call, so commandAction matches only the latest one. An empty list
     * gets just new and back commands and a null listChoice, which handleListCommand checks.
     */
    private void buildList() {
        this.listForm = new Form(listTitle);
        this.listChoice = null;
        if (this.entries.size() == 0) {
            this.listForm.addCommand(this.newCommand);
            this.listForm.addCommand(this.backCommand);
            this.listForm.setCommandListener(this);
            this.currentScreen = this.listForm;
            this.selectedIndex = -1;
        } else {
            String[] labels = new String[this.entries.size()];

            for (int i = 0; i < this.entries.size(); ++i) {
                String[] entry = (String[]) this.entries.elementAt(i);
                // Labels count from 1; entry 0 named "bob" on server "S1" shows as "1", the
                // separator, then "bob [S1]".
                labels[i] = i + 1 + itemSeparator + entry[0] + " [" + entry[2] + "]";
            }

            // Type 1 is ChoiceGroup.EXCLUSIVE, a single-choice group.
            this.listChoice = new ChoiceGroup(null, 1, labels, null);
            // Clamps a stale index, e.g. after a delete or a shorter reload, back to the first
            // row.
            if (this.selectedIndex < 0 || this.selectedIndex >= labels.length) {
                this.selectedIndex = 0;
            }

            this.listChoice.setSelectedIndex(this.selectedIndex, true);
            this.listForm.append(this.listChoice);
            this.listForm.addCommand(this.newCommand);
            this.listForm.addCommand(this.editCommand);
            this.listForm.addCommand(this.deleteCommand);
            this.listForm.addCommand(this.connectCommand);
            this.listForm.addCommand(this.backCommand);
            this.listForm.setCommandListener(this);
            this.currentScreen = this.listForm;
        }
    }

    /**
     * Opens the editor, filled from the profile at index when it is in range. Otherwise the fields
     * start blank and the server comes from serverKey in record storage, then the first known
     * name, then "".
     */
    private void showEditor(int index) {
        String name = "";
        String address = "";
        String server = "";
        this.editIndex = index;
        if (index >= 0 && index < this.entries.size()) {
            String[] entry;
            name = (entry = (String[]) this.entries.elementAt(index))[0];
            address = entry[1];
            server = entry[2];
        } else {
            server = RMS.loadString(serverKey);
            if (server == null || server.length() <= 0) {
                if (GameMidlet.names != null && GameMidlet.names.length > 0) {
                    server = GameMidlet.names[0];
                } else {
                    server = "";
                }
            }
        }

        // Only a negative index gets the add title; any other index gets the edit title.
        this.editForm = new Form(index < 0 ? addTitle : editTitle);
        // Both fields hold at most 32 characters with constraint 0 (TextField.ANY).
        this.editForm.append(this.nameField = new TextField(nameLabel, name, 32, 0));
        this.editForm.append(this.addressField = new TextField(addressLabel, address, 32, 0));
        String[] servers;
        if (GameMidlet.names != null && GameMidlet.names.length > 0) {
            servers = GameMidlet.names;
        } else {
            servers = new String[]{defaultServer};
        }

        // A server name that matches no choice leaves the first choice selected.
        int serverIndex = 0;

        for (int i = 0; i < servers.length; ++i) {
            if (servers[i].equals(server)) {
                serverIndex = i;
                break;
            }
        }

        this.serverChoice = new ChoiceGroup(serverLabel, 1, servers, null);
        this.serverChoice.setSelectedIndex(serverIndex, true);
        this.editForm.append(this.serverChoice);
        this.editForm.addCommand(this.saveCommand);
        this.editForm.addCommand(this.cancelCommand);
        this.editForm.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(this.editForm);
    }

    private void saveEntries() {
        // Writes three lines per entry, each ending in "\n", so loadEntries always reads back
        // three-line entries; split drops the empty piece after the last newline.
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < this.entries.size(); ++i) {
            String[] entry = (String[]) this.entries.elementAt(i);
            buffer.append(entry[0]).append("\n").append(entry[1]).append("\n").append(entry[2]).append("\n");
        }

        RMS.saveString(entriesKey, buffer.toString());
    }

    /**
     * Splits on every occurrence of the separator and keeps empty pieces between separators, but
     * adds the final piece only if it is non-empty. For example, "a\n\nb\n" gives ["a", "", "b"],
     * and an empty text gives a zero-length array.
     */
    private static String[] split(String text, String separator) {
        SyncVector parts = new SyncVector();

        int start;
        int found;
        for (start = 0; (found = text.indexOf(separator, start)) != -1; start = found + separator.length()) {
            parts.addElement(text.substring(start, found));
        }

        if (start < text.length()) {
            parts.addElement(text.substring(start));
        }

        String[] result = new String[parts.size()];

        for (int i = 0; i < parts.size(); ++i) {
            result[i] = (String) parts.elementAt(i);
        }

        return result;
    }

    private void handleEditCommand(Command command) {
        if (command == this.saveCommand) {
            // Both fields are trimmed, so a name of only spaces counts as empty.
            String name = this.nameField.getString().trim();
            String address = this.addressField.getString().trim();
            int serverIndex = this.serverChoice.getSelectedIndex();
            String server = defaultServer;
            // The chosen server is read by position from GameMidlet.names; with no names loaded it
            // falls back to defaultServer, matching the single choice showEditor offered.
            if (GameMidlet.names != null && serverIndex >= 0 && serverIndex < GameMidlet.names.length) {
                server = GameMidlet.names[serverIndex];
            }

            // A blank name returns to the list without saving, and the edit is lost.
            if (name.length() == 0) {
                Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
                return;
            }

            String[] entry = new String[]{name, address, server};
            if (this.editIndex < 0) {
                this.entries.addElement(entry);
            } else {
                this.entries.setElementAt(entry, this.editIndex);
            }

            // Save before reload, since reload reads entries back from record storage.
            this.saveEntries();
            this.reload();
        } else {
            Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
        }
    }

    private void handleListCommand(Command command) {
        // Captured before any branch runs, so every command acts on the row highlighted now; -1
        // when the list form has no choice group.
        this.selectedIndex = this.listChoice != null && this.entries.size() > 0 ? this.listChoice.getSelectedIndex() : -1;
        if (command == this.backCommand) {
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        } else if (command == this.newCommand) {
            this.showEditor(-1);
        } else if (command == this.editCommand) {
            if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
                this.showEditor(this.selectedIndex);
            }
        } else if (command == this.deleteCommand) {
            if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
                this.entries.removeElementAt(this.selectedIndex);
                // Keeps the selection on a valid row: deleting index 2 of three leaves min(2, 1) =
                // 1, and deleting the only entry gives -1.
                this.selectedIndex = Math.min(this.selectedIndex, this.entries.size() - 1);
                this.saveEntries();
                this.buildList();
                Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
            }
        } else if (command == this.connectCommand && this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
            String[] entry = (String[]) this.entries.elementAt(this.selectedIndex);
            // Connect passes the name and the second field to the menu as name and password and
            // clears the pending pair.
            MainMenuScreen3.accountName = entry[0];
            MainMenuScreen3.accountPassword = entry[1];
            MainMenuScreen3.pendingName = "";
            MainMenuScreen3.pendingPassword = "";
            RMS.saveString(nameKey, entry[0]);
            RMS.saveString(addressKey, entry[1]);
            // A server name that matches no known name leaves the current slot unchanged.
            if (GameMidlet.names != null) {
                for (int i = 0; i < GameMidlet.names.length; ++i) {
                    if (GameMidlet.names[i].equals(entry[2])) {
                        MainMenuScreen3.chooseSlot(i);
                        break;
                    }
                }
            }

            if (!ServerLink.getInstance().connected) {
                GameScreen.updateStatusLine(5);
            }

            GameScreen.showHelp();
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            // The login is sent last, after the slot is chosen and the game canvas is shown.
            ServerRequests.getInstance().sendLogin(entry[0], entry[1], RegisterScreen.titleText);
        }

    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Compares object identity, so commands from forms built earlier, or from any other
        // screen, are ignored.
        if (displayable == this.listForm) {
            this.handleListCommand(command);
        } else if (displayable == this.editForm) {
            this.handleEditCommand(command);
        }

    }

    static {
        initStrings();
    }
}

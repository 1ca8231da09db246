/*
 * Keeps a list of saved entries, each a three-string array of name, value and server name, and
 * lets the user add, edit, delete and use them on MIDP forms. refresh loads the entries from the
 * record store, rebuilds the list form and shows it, so it has to run before the list appears.
 * commandAction routes commands by which form sent them: list commands go to handleListCommand and
 * edit-form commands to handleEditCommand. Each add, edit or delete writes the whole list back
 * through saveEntries as newline-separated text. "Use" copies the chosen entry into MainMenu,
 * stores it, and returns to GameCanvas.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Only one instance is built, lazily, through getInstance, so the list and both forms are shared
 * by every caller.
 */
public final class EntryEditor implements CommandListener {
   private static EntryEditor instance;
   private static String addLabel;
   private static String editLabel;
   private static String deleteLabel;
   private static String useLabel;
   private static String backLabel;
   private static String saveLabel;
   private static String cancelLabel;
   private static String listTitle;
   private static String numberSeparator;
   private static String lastServerKey;
   private static String addTitle;
   private static String editTitle;
   private static String nameLabel;
   private static String valueLabel;
   private static String defaultServer;
   private static String serverLabel;
   private static String nameStoreKey;
   private static String valueStoreKey;
   private static String entriesKey;
   /**
    * These field initializers read the static labels, which the static block has already set
    * because class initialization finishes before any instance is built; the second argument is
    * the MIDP command type (1 SCREEN, 3 CANCEL, 4 OK) and the third is the priority.
    */
   private final Command cancelCommand = new Command(cancelLabel, 3, 2);
   private final Command addCommand;
   private final Command editCommand = new Command(editLabel, 1, 2);
   private final Command deleteCommand = new Command(deleteLabel, 1, 3);
   private final Command useCommand = new Command(useLabel, 1, 4);
   private final Command backCommand = new Command(backLabel, 3, 5);
   private final Command saveCommand = new Command(saveLabel, 4, 1);
   /**
    * Each element is a String[3] of {name, value, server}; buildList, saveEntries and the use
    * command all index it that way.
    */
   private SyncVector entries = new SyncVector();
   private Form listForm;
   private Form editForm;
   private ChoiceGroup entryChoice;
   private ChoiceGroup serverChoice;
   private TextField nameField;
   private TextField valueField;
   /**
    * The list form that was built last; closing the edit form and cancelling both return here.
    */
   private Displayable currentScreen;
   /**
    * Index into entries of the highlighted row, or -1 when there is none; it survives rebuilds, so
    * the same row stays highlighted after a save or delete.
    */
   private int selectedEntry = -1;
   /**
    * -1 means the edit form adds a new entry; any other value is the index that Save overwrites.
    */
   private int editIndex;

   static {
      initStrings();
   }

   /**
    * Returns the text between separators; empty pieces in the middle are kept but an empty piece
    * after the last separator is dropped, e.g. "a\n\nb\n" gives ["a", "", "b"].
    */
   private static String[] split(String text, String separator) {
      SyncVector parts = new SyncVector();
      int start = 0;

      int end;
      while((end = text.indexOf(separator, start)) != -1) {
         parts.addElement(text.substring(start, end));
         start = end + separator.length();
      }

      if(start < text.length()) {
         parts.addElement(text.substring(start));
      }

      String[] result = new String[parts.size()];

      for(int i = 0; i < parts.size(); ++i) {
         result[i] = (String)parts.elementAt(i);
      }

      return result;
   }

   private EntryEditor() {
      this.addCommand = new Command(addLabel, 1, 1);
      this.editIndex = -1;
   }

   public static EntryEditor getInstance() {
      if(instance == null) {
         instance = new EntryEditor();
      }

      return instance;
   }

   private static void initStrings() {
      addLabel = decodeString(new byte[]{});
      editLabel = decodeString(new byte[]{});
      deleteLabel = decodeString(new byte[]{});
      useLabel = decodeString(new byte[]{});
      backLabel = decodeString(new byte[]{});
      saveLabel = decodeString(new byte[]{});
      cancelLabel = decodeString(new byte[]{});
      listTitle = decodeString(new byte[]{});
      numberSeparator = decodeString(new byte[]{});
      lastServerKey = decodeString(new byte[]{});
      addTitle = decodeString(new byte[]{});
      editTitle = decodeString(new byte[]{});
      nameLabel = decodeString(new byte[]{});
      valueLabel = decodeString(new byte[]{});
      defaultServer = decodeString(new byte[]{});
      serverLabel = decodeString(new byte[]{});
      nameStoreKey = decodeString(new byte[]{});
      valueStoreKey = decodeString(new byte[]{});
      entriesKey = decodeString(new byte[]{});
   }

   // The last two bytes of the input hold a checksum of the decoded bytes.
   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};
      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
               & 0xff);
      }
      // Rolling hash over the decoded bytes, kept to 16 bits at each step and compared with the
      // last two input bytes read big-endian.
      int hash = 0;
      for(int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
      }
      if(hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         return "";
      }
      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Matching by form identity means commands from a form that was replaced by a rebuild are
    * ignored.
    */
   public void commandAction(Command command, Displayable displayable) {
      if(displayable == this.listForm) {
         this.handleListCommand(command);
      } else if(displayable == this.editForm) {
         this.handleEditCommand(command);
      }

   }

   /**
    * Save stores the fields and redraws the list; any other command, such as Cancel, drops the
    * edit form and shows the list again unchanged.
    */
   private void handleEditCommand(Command command) {
      if(command == this.saveCommand) {
         String name = this.nameField.getString().trim();
         String value = this.valueField.getString().trim();
         int index = this.serverChoice.getSelectedIndex();
         String server;
         // The choice index is mapped back to GameMidlet.itemNames; when that array is missing or
         // empty the form showed only defaultServer, so index 0 falls through to defaultServer
         // here.
         if(GameMidlet.itemNames != null && index >= 0 && index < GameMidlet.itemNames.length) {
            server = GameMidlet.itemNames[index];
         } else {
            server = defaultServer;
         }

         // An entry with an empty name after trimming is never stored; the user just goes back to
         // the list.
         if(name.length() == 0) {
            Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
            return;
         }

         String[] entry = new String[]{name, value, server};
         if(this.editIndex < 0) {
            this.entries.addElement(entry);
         } else {
            this.entries.setElementAt(entry, this.editIndex);
         }

         // refresh reloads from the store what saveEntries just wrote, so the list is rebuilt from
         // the stored data.
         this.saveEntries();
         this.refresh();
      } else {
         Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
      }

   }

   /**
    * A fresh Form is built on every call; an empty list gets only Add and Back, while a non-empty
    * one also gets Edit, Delete and Use, which all need a selected row.
    */
   private void buildList() {
      this.listForm = new Form(listTitle);
      this.entryChoice = null;
      if(this.entries.size() == 0) {
         this.listForm.addCommand(this.addCommand);
         this.listForm.addCommand(this.backCommand);
         this.listForm.setCommandListener(this);
         this.currentScreen = this.listForm;
         this.selectedEntry = -1;
      } else {
         String[] labels = new String[this.entries.size()];

         for(int i = 0; i < this.entries.size(); ++i) {
            String[] entry = (String[])this.entries.elementAt(i);
            // i + 1 is added as an int before string concatenation, so entry 0 named "Bob" on
            // server "S1" shows as "1", then numberSeparator, then "Bob [S1]".
            labels[i] = i + 1 + numberSeparator + entry[0] + " [" + entry[2] + "]";
         }

         this.entryChoice = new ChoiceGroup(null, 1, labels, null);
         // Clamps a stale selection, for example after the stored list got shorter, to the first
         // row.
         if(this.selectedEntry < 0 || this.selectedEntry >= labels.length) {
            this.selectedEntry = 0;
         }

         this.entryChoice.setSelectedIndex(this.selectedEntry, true);
         this.listForm.append(this.entryChoice);
         this.listForm.addCommand(this.addCommand);
         this.listForm.addCommand(this.editCommand);
         this.listForm.addCommand(this.deleteCommand);
         this.listForm.addCommand(this.useCommand);
         this.listForm.addCommand(this.backCommand);
         this.listForm.setCommandListener(this);
         this.currentScreen = this.listForm;
      }
   }

   private void handleListCommand(Command command) {
      // Reads the selection before handling the command, so Edit, Delete and Use act on the
      // highlighted row; with no choice group it is -1 and those three do nothing.
      this.selectedEntry = this.entryChoice != null && this.entries.size() > 0?this.entryChoice.getSelectedIndex():-1;
      if(command == this.backCommand) {
         Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
      } else if(command == this.addCommand) {
         this.showEditForm(-1);
      } else if(command == this.editCommand) {
         if(this.selectedEntry >= 0 && this.selectedEntry < this.entries.size()) {
            this.showEditForm(this.selectedEntry);
         }
      } else if(command == this.deleteCommand) {
         if(this.selectedEntry >= 0 && this.selectedEntry < this.entries.size()) {
            this.entries.removeElementAt(this.selectedEntry);
            // Keeps the highlight in range: deleting row 2 of 3 leaves min(2, 1) = 1, and deleting
            // the only row gives -1.
            this.selectedEntry = Math.min(this.selectedEntry, this.entries.size() - 1);
            this.saveEntries();
            this.buildList();
            Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
         }
      } else if(command == this.useCommand && this.selectedEntry >= 0 && this.selectedEntry < this.entries.size()) {
         String[] entry = (String[])this.entries.elementAt(this.selectedEntry);
         MainMenu.playerName = entry[0];
         MainMenu.serverAddress = entry[1];
         MainMenu.pendingName = "";
         MainMenu.pendingServer = "";
         RMS.writeString(nameStoreKey, entry[0]);
         RMS.writeString(valueStoreKey, entry[1]);
         if(GameMidlet.itemNames != null) {
            for(int i = 0; i < GameMidlet.itemNames.length; ++i) {
               // The server is chosen by exact name match; if no item name matches, selectAndSave
               // is not called and the current selection stays.
               if(GameMidlet.itemNames[i].equals(entry[2])) {
                  MainMenu.selectAndSave(i);
                  break;
               }
            }
         }

         if(!ServerConnection.getInstance().connected) {
            MainCanvas.updateStatusText(5);
         }

         MainCanvas.showWelcomeNotice();
         Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
         // Runs last, after the display has switched to GameCanvas, and sends name, value and
         // MainMenuScreen.title.
         MessageSender.getInstance().sendThreeStrings(entry[0], entry[1], MainMenuScreen.title);
      }
   }

   /**
    * Prefills from the entry at index, or for a new entry (index -1) picks the server from the
    * stored last-server value, then the first item name, then an empty string.
    */
   private void showEditForm(int index) {
      this.editIndex = index;
      String name = "";
      String value = "";
      String server = "";
      if(index >= 0 && index < this.entries.size()) {
         String[] entry = (String[])this.entries.elementAt(index);
         name = entry[0];
         value = entry[1];
         server = entry[2];
      } else {
         String stored;
         if((stored = RMS.readString(lastServerKey)) != null && stored.length() > 0) {
            server = stored;
         } else if(GameMidlet.itemNames != null && GameMidlet.itemNames.length > 0) {
            server = GameMidlet.itemNames[0];
         }
      }

      this.editForm = new Form(index < 0?addTitle:editTitle);
      // Both text fields take at most 32 characters with no input constraint (0 = ANY).
      this.editForm.append(this.nameField = new TextField(nameLabel, name, 32, 0));
      this.editForm.append(this.valueField = new TextField(valueLabel, value, 32, 0));
      // The choice lists the item names, or only defaultServer when there are none, so it never
      // has zero items.
      String[] servers = GameMidlet.itemNames == null || GameMidlet.itemNames.length <= 0?new String[]{defaultServer}:GameMidlet.itemNames;
      int selected = 0;

      // A server name that isn't in the list leaves index 0 selected, so saving replaces it with
      // the first server.
      for(int i = 0; i < servers.length; ++i) {
         if(servers[i].equals(server)) {
            selected = i;
            break;
         }
      }

      this.serverChoice = new ChoiceGroup(serverLabel, 1, servers, null);
      this.serverChoice.setSelectedIndex(selected, true);
      this.editForm.append(this.serverChoice);
      this.editForm.addCommand(this.saveCommand);
      this.editForm.addCommand(this.cancelCommand);
      this.editForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(this.editForm);
   }

   /**
    * Writes three lines per entry, each ending in "\n", so two entries become six lines, and an
    * empty last field still gets its own line.
    */
   private void saveEntries() {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < this.entries.size(); ++i) {
         String[] entry = (String[])this.entries.elementAt(i);
         buffer.append(entry[0]).append("\n");
         buffer.append(entry[1]).append("\n");
         buffer.append(entry[2]).append("\n");
      }

      RMS.writeString(entriesKey, buffer.toString());
   }

   /**
    * Clears the list first, so a missing or empty record leaves no entries.
    */
   private void loadEntries() {
      this.entries.removeAllElements();
      String data;
      if((data = RMS.readString(entriesKey)) != null && data.length() != 0) {
         String[] lines = split(data, "\n");
         // Older records have two lines per entry and no server line
         int step = lines.length % 3 == 0?3:2;
         String fallbackServer = GameMidlet.itemNames != null && GameMidlet.itemNames.length > 0?GameMidlet.itemNames[0]:defaultServer;
         int i = 0;

         // Only complete groups are read: with 5 lines and step 2, i takes 0 and 2, and the fifth
         // line is ignored.
         for(; i + step - 1 < lines.length; i += step) {
            String server = step == 3?lines[i + 2]:fallbackServer;
            String[] entry = new String[]{lines[i], lines[i + 1], server};
            this.entries.addElement(entry);
         }

         // Selects the first row when entries exist but nothing was selected yet.
         if(this.entries.size() > 0 && this.selectedEntry < 0) {
            this.selectedEntry = 0;
         }
      }

   }

   /**
    * Entry point from outside: reload, rebuild, then show; any edits held only in memory are
    * replaced by the stored list.
    */
   public void refresh() {
      this.loadEntries();
      this.buildList();
      
      Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
   }

}

/*
 * Keeps a stored list of entries, each a name, a value and an option, and shows them in a list
 * form where the user can add, edit, delete or choose one. The entries vector holds the list in
 * memory, and every change is written to RMS as one newline-joined string. refresh reads that
 * string back, rebuilds the list form and shows it. Commands from the list form go through
 * commandAction to handleListCommand, and commands from the edit form go to handleEditCommand.
 * Choosing an entry copies its name and value into MainMenuScreen2 and RMS, selects the matching
 * option, returns to the game canvas and sends the name and value to the server.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Single shared screen reached through getInstance; the static initializer fills every label and
 * key through decode before the first instance exists.
 */
public final class EntryListScreen implements CommandListener {

   private static String entriesStorageKey;
   private static String optionStorageKey;
   private static String defaultOption;
   private static String listTitle;
   private static String newEntryTitle;
   private static String editEntryTitle;
   private static String nameLabel;
   private static String valueLabel;
   private static String optionLabel;
   private static String saveLabel;
   private static String cancelLabel;
   private static String newLabel;
   private static String editLabel;
   private static String deleteLabel;
   private static String selectLabel;
   private static String backLabel;
   private static String nameStorageKey;
   private static String valueStorageKey;
   private static String itemSeparator;
   /**
    * The commands read the static labels when an instance is constructed, which is after
    * initStrings has run.
    */
   private final Command newCommand = new Command(newLabel, Command.SCREEN, 1);
   private final Command editCommand = new Command(editLabel, Command.SCREEN, 2);
   private final Command deleteCommand = new Command(deleteLabel, Command.SCREEN, 3);
   private final Command selectCommand = new Command(selectLabel, Command.SCREEN, 4);
   private final Command backCommand = new Command(backLabel, Command.CANCEL, 5);
   private final Command saveCommand = new Command(saveLabel, Command.OK, 1);
   private final Command cancelCommand = new Command(cancelLabel, Command.CANCEL, 2);
   private Form listForm;
   private ChoiceGroup listGroup;
   private Form editForm;
   private TextField nameField;
   private TextField valueField;
   private ChoiceGroup optionGroup;
   /**
    * Screen that cancel, an empty save and list changes return to; both branches of buildListForm
    * point it at the newest list form.
    */
   private Displayable currentScreen;
   /**
    * Each element is a String[3] holding name, value and option, in display order.
    */
   private SyncVector entries = new SyncVector();
   /**
    * Holds -1 when nothing is selected; it is kept across rebuilds so the highlight stays on the
    * same position.
    */
   private int selectedIndex = -1;
   /**
    * Set by showEditForm and read on save to decide between replacing an entry and appending one.
    */
   private int editIndex;
   private static EntryListScreen instance;

   static {
      initStrings();
   }

   private EntryListScreen() {
      this.editIndex = -1;
   }

   /**
    * On save, trims both text fields and maps the chosen option position into GameMidlet.names. An
    * empty name discards the edit and returns to the previous screen without writing anything.
    * Otherwise the entry is stored, saveEntries writes it out and refresh reloads the list from
    * storage. Any other command, such as cancel, only returns to currentScreen.
    */
   private void handleEditCommand(Command command) {
      if(command == this.saveCommand) {
         String name = this.nameField.getString().trim();
         String value = this.valueField.getString().trim();
         int optionIndex = this.optionGroup.getSelectedIndex();
         // Example: with three names and position 1 chosen, option is names[1]; with names null or
         // the position out of range, it is defaultOption.
         String option = (GameMidlet.names != null && optionIndex >= 0 && optionIndex < GameMidlet.names.length?GameMidlet.names[optionIndex]:defaultOption);
         if(name.length() == 0) {
            Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
            return;
         }

         String[] entry = new String[]{name, value, option};
         // a negative edit index means a new entry is being added
         if(this.editIndex < 0) {
            this.entries.addElement(entry);
         } else {
            this.entries.setElementAt(entry, this.editIndex);
         }

         this.saveEntries();
         this.refresh();
      } else {
         Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
      }
   }

   /**
    * Chooses the handler by which form raised the command; commands from any other displayable are
    * ignored.
    */
   public void commandAction(Command command, Displayable displayable) {
      if(displayable == this.listForm) {
         this.handleListCommand(command);
      } else if(displayable == this.editForm) {
         this.handleEditCommand(command);
      }
   }

   private static void initStrings() {
      newLabel = decode(new byte[]{});
      editLabel = decode(new byte[]{});
      deleteLabel = decode(new byte[]{});
      selectLabel = decode(new byte[]{});
      backLabel = decode(new byte[]{});
      saveLabel = decode(new byte[]{});
      cancelLabel = decode(new byte[]{});
      listTitle = decode(new byte[]{});
      itemSeparator = decode(new byte[]{});
      optionStorageKey = decode(new byte[]{});
      newEntryTitle = decode(new byte[]{});
      editEntryTitle = decode(new byte[]{});
      nameLabel = decode(new byte[]{});
      valueLabel = decode(new byte[]{});
      defaultOption = decode(new byte[]{});
      optionLabel = decode(new byte[]{});
      nameStorageKey = decode(new byte[]{});
      valueStorageKey = decode(new byte[]{});
      entriesStorageKey = decode(new byte[]{});
   }

   /**
    * Clears memory first, so a missing or empty stored string leaves the list empty.
    */
   private void loadEntries() {
      this.entries.removeAllElements();
      String stored;
      if((stored = RMS.loadString(entriesStorageKey)) == null || stored.length() == 0) {
         return;
      }

      String[] lines = splitString(stored, "\n");
      // entries take three lines each, or two when no option was stored
      int step = lines.length % 3 == 0?3:2;
      // Two-line entries take the first of GameMidlet.names as their option, or defaultOption when
      // names is null or empty.
      String fallbackOption = (GameMidlet.names != null && GameMidlet.names.length > 0?GameMidlet.names[0]:defaultOption);

      for(int i = 0; i + step - 1 < lines.length; i += step) {
         String option = (step == 3?lines[i + 2]:fallbackOption);
         this.entries.addElement(new String[]{lines[i], lines[i + 1], option});
      }

      // Only the first load picks entry 0; a highlight that already exists is kept.
      if(this.entries.size() > 0 && this.selectedIndex < 0) {
         this.selectedIndex = 0;
      }

   }

   /**
    * Reloads from storage instead of using the vector as it stands, so the list shows what was
    * last saved.
    */
   public void refresh() {
      this.loadEntries();
      this.buildListForm();
      Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
   }

   private void handleListCommand(Command command) {
      // Reads the highlight before acting, so every command works on the current choice. With no
      // list group or no entries it becomes -1, and edit, delete and select then do nothing.
      this.selectedIndex = (this.listGroup != null && this.entries.size() > 0?this.listGroup.getSelectedIndex():-1);
      if(command == this.backCommand) {
         Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
      } else if(command == this.newCommand) {
         this.showEditForm(-1);
      } else if(command == this.editCommand) {
         if(this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
            this.showEditForm(this.selectedIndex);
         }
      } else if(command == this.deleteCommand) {
         if(this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
            this.entries.removeElementAt(this.selectedIndex);
            // Keeps the same position or moves to the new last item. Example: deleting index 2 of
            // 3 leaves selection 2 clamped to 1; deleting the only entry gives -1.
            this.selectedIndex = Math.min(this.selectedIndex, this.entries.size() - 1);
            this.saveEntries();
            this.buildListForm();
            Display.getDisplay(GameMidlet.instance).setCurrent(this.currentScreen);
         }
      } else if(command == this.selectCommand && this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
         String[] entry = (String[])this.entries.elementAt(this.selectedIndex);
         MainMenuScreen2.playerName = entry[0];
         MainMenuScreen2.playerSecret = entry[1];
         MainMenuScreen2.pendingName = MainMenuScreen2.pendingSecret = "";
         RMS.saveString(nameStorageKey, entry[0]);
         RMS.saveString(valueStorageKey, entry[1]);
         // Saves the index of the first name equal to the entry's option; if no name matches, the
         // current option is left unchanged.
         if(GameMidlet.names != null) {
            for(int i = 0; i < GameMidlet.names.length; ++i) {
               if(GameMidlet.names[i].equals(entry[2])) {
                  MainMenuScreen2.selectAndSave(i);
                  break;
               }
            }
         }

         // The status text is set only while offline; the login request below is sent either way.
         if(!ServerConnection.getInstance().connected) {
            GameView.updateStatusText(5);
         }

         GameView.showDefaultMessage();
         Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
         ServerRequests.getInstance().sendLoginDetails(entry[0], entry[1], AccountScreen.titleText);
      }
   }

   /**
    * Always builds a new form and points currentScreen at it. With no entries, only new and back
    * are offered and the selection resets to -1.
    */
   private void buildListForm() {
      this.listForm = new Form(listTitle);
      this.listGroup = null;
      if(this.entries.size() == 0) {
         this.listForm.addCommand(this.newCommand);
         this.listForm.addCommand(this.backCommand);
         this.listForm.setCommandListener(this);
         this.currentScreen = this.listForm;
         this.selectedIndex = -1;
      } else {
         String[] items = new String[this.entries.size()];

         for(int i = 0; i < this.entries.size(); ++i) {
            String[] entry = (String[])this.entries.elementAt(i);
            // i + 1 is added as a number before the string joins, so numbering starts at 1.
            // Example: entry 0 named Ann with option X shows as "1", then itemSeparator, then "Ann
            // [X]".
            items[i] = i + 1 + itemSeparator + entry[0] + " [" + entry[2] + "]";
         }

         // Type 1 is Choice.EXCLUSIVE, so exactly one item is highlighted.
         this.listGroup = new ChoiceGroup((String)null, 1, items, null);
         if(this.selectedIndex < 0 || this.selectedIndex >= items.length) {
            this.selectedIndex = 0;
         }

         this.listGroup.setSelectedIndex(this.selectedIndex, true);
         this.listForm.append(this.listGroup);
         this.listForm.addCommand(this.newCommand);
         this.listForm.addCommand(this.editCommand);
         this.listForm.addCommand(this.deleteCommand);
         this.listForm.addCommand(this.selectCommand);
         this.listForm.addCommand(this.backCommand);
         this.listForm.setCommandListener(this);
         this.currentScreen = this.listForm;
      }
   }

   // the last two bytes hold a checksum of the decoded text
   private static String decode(byte[] data) {
      // Data must be at least two bytes long, or the array size below is negative and the
      // constructor throws.
      int length;
      byte[] decoded = new byte[length = data.length - 2];
      byte[] key = new byte[]{};

      int i;
      for(i = 0; i < length; ++i) {
         // Each byte is XORed with i*13 and with the key byte at (i*7+3)&15, then reduced by the
         // key byte at i&15, all kept to 0..255, so only key positions 0 to 15 are read.
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(i = 0; i < length; ++i) {
         // A times-31 rolling hash kept to 16 bits. Example: decoded bytes 1 and 2 give 1, then
         // 1*31+2 = 33.
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      // The stored checksum is big-endian. A mismatch or a UTF-8 failure returns an empty string
      // instead of throwing.
      int stored = ((data[length] & 255) << 8 | data[length + 1] & 255) & '\uffff';
      if(stored != (checksum & '\uffff')) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Writes every entry as three newline-terminated lines, so the line count is a multiple of
    * three and loadEntries reads it with step 3.
    */
   private void saveEntries() {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < this.entries.size(); ++i) {
         String[] entry = (String[])this.entries.elementAt(i);
         buffer.append(entry[0]).append("\n").append(entry[1]).append("\n").append(entry[2]).append("\n");
      }

      RMS.saveString(entriesStorageKey, buffer.toString());
   }

   /**
    * Keeps empty pieces between adjacent separators but adds none after a trailing separator;
    * example: "a\n\nb\n" gives "a", "", "b". The separator must be non-empty, because an empty one
    * matches at start and never advances.
    */
   private static String[] splitString(String text, String separator) {
      SyncVector parts = new SyncVector();

      int found;
      int start;
      for(start = 0; (found = text.indexOf(separator, start)) != -1; start = found + separator.length()) {
         parts.addElement(text.substring(start, found));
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

   /**
    * An in-range index preloads that entry. Otherwise the form starts blank, with the option taken
    * from RMS under optionStorageKey, else the first name, else an empty string.
    */
   private void showEditForm(int index) {
      this.editIndex = index;
      String name = "";
      String value = "";
      String option;
      if(index >= 0 && index < this.entries.size()) {
         String[] entry;
         name = (entry = (String[])this.entries.elementAt(index))[0];
         value = entry[1];
         option = entry[2];
      } else {
         String storedOption;
         if((storedOption = RMS.loadString(optionStorageKey)) != null && storedOption.length() > 0) {
            option = storedOption;
         } else if(GameMidlet.names != null && GameMidlet.names.length > 0) {
            option = GameMidlet.names[0];
         } else {
            option = "";
         }
      }

      this.editForm = new Form(index < 0?newEntryTitle:editEntryTitle);
      // Limited to 32 characters; constraint 0 is TextField.ANY.
      this.editForm.append(this.nameField = new TextField(nameLabel, name, 32, 0));
      this.editForm.append(this.valueField = new TextField(valueLabel, value, 32, 0));
      // When names is null or empty, the only choice is defaultOption.
      String[] options = GameMidlet.names != null && GameMidlet.names.length > 0?GameMidlet.names:new String[]{defaultOption};
      int optionIndex = 0;

      // An option that matches no choice leaves position 0 selected.
      for(int i = 0; i < options.length; ++i) {
         if(options[i].equals(option)) {
            optionIndex = i;
            break;
         }
      }

      this.optionGroup = new ChoiceGroup(optionLabel, 1, options, null);
      this.optionGroup.setSelectedIndex(optionIndex, true);
      this.editForm.append(this.optionGroup);
      this.editForm.addCommand(this.saveCommand);
      this.editForm.addCommand(this.cancelCommand);
      this.editForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(this.editForm);
   }

   /**
    * Creates the instance on the first call only; it loads no entries until refresh is called.
    */
   public static EntryListScreen getInstance() {
      if(instance == null) {
         instance = new EntryListScreen();
      }

      return instance;
   }

}

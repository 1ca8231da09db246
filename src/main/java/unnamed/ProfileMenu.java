/*
 * Lists stored profile entries in an exclusive choice on a form and lets the user add one through
 * a second form with three text fields or delete the selected one. A single shared instance owns
 * both forms; `commandAction` tells them apart by object identity and routes to the list or entry
 * handler. Each add or delete goes through `EntryStore`, then re-reads the persisted record into
 * the `GameMidlet` arrays, hands the data to the game, and rebuilds the list form. `show` must run
 * first, since it loads the store and creates the list form that the other paths return to.
 */
package unnamed;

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

public final class ProfileMenu implements CommandListener {

   /**
    * Created on the first `getInstance` call and reused afterwards, so `selectedIndex` survives
    * between visits to the menu.
    */
   private static ProfileMenu instance;
   private Form listForm;
   private Form entryForm;
   private ChoiceGroup profileChoice;
   private TextField nameField;
   private TextField valueField;
   private TextField sizeField;
   /**
    * A value of -1 means nothing is selected; otherwise it is kept across rebuilds so the same row
    * stays highlighted.
    */
   private int selectedIndex = -1;
   /**
    * The static block runs `initStrings` while the class is initialised, before any instance
    * exists, so these labels are already assigned when the field initialisers build the commands.
    * In MIDP, type 1 is SCREEN, 3 is CANCEL and 4 is OK.
    */
   private final Command addCommand = new Command(addLabel, 1, 1);
   private final Command deleteCommand = new Command(deleteLabel, 1, 2);
   private final Command exitCommand = new Command(exitLabel, 3, 3);
   private final Command saveCommand = new Command(saveLabel, 4, 1);
   private final Command cancelCommand = new Command(cancelLabel, 3, 2);
   private static String addLabel;
   private static String deleteLabel;
   private static String exitLabel;
   private static String saveLabel;
   private static String cancelLabel;
   private static String listTitle;
   private static String emptyListText;
   private static String entryTitle;
   private static String nameLabel;
   private static String valueLabel;
   private static String sizeLabel;
   private static String recordName;


   public static ProfileMenu getInstance() {
      if(instance == null) {
         instance = new ProfileMenu();
      }

      return instance;
   }

   /**
    * Builds a new Form each time, so `listForm` must be reassigned; otherwise `commandAction`
    * would no longer recognise the visible screen. With no entries it shows only the empty text
    * with Add and Exit, and leaves `profileChoice` null.
    */
   private void rebuildListForm() {
      this.listForm = new Form(listTitle);
      this.profileChoice = null;
      if(EntryStore.entries.size() == 0) {
         this.listForm.append(new StringItem(null, emptyListText));
         this.listForm.addCommand(this.addCommand);
         this.listForm.addCommand(this.exitCommand);
         this.listForm.setCommandListener(this);
      } else {
         String[] items = new String[EntryStore.entries.size()];

         for(int i = 0; i < EntryStore.entries.size(); ++i) {
            String[] entry = (String[])EntryStore.entries.elementAt(i);
            items[i] = entry[0];
         }

         // Type 1 makes the choice exclusive, so there is exactly one selection. An out-of-range
         // saved index falls back to 0; for example, index 3 with two items selects row 0 and
         // resets `selectedIndex`.
         this.profileChoice = new ChoiceGroup(null, 1, items, null);
         if(this.selectedIndex >= 0 && this.selectedIndex < items.length) {
            this.profileChoice.setSelectedIndex(this.selectedIndex, true);
         } else {
            this.profileChoice.setSelectedIndex(0, true);
            this.selectedIndex = 0;
         }

         this.listForm.append(this.profileChoice);
         this.listForm.addCommand(this.addCommand);
         this.listForm.addCommand(this.deleteCommand);
         this.listForm.addCommand(this.exitCommand);
         this.listForm.setCommandListener(this);
      }
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      // Events from forms no longer held in these fields match neither branch and are ignored.
      if(displayable == this.listForm) {
         this.handleListCommand(command);
      } else if(displayable == this.entryForm) {
         this.handleEntryCommand(command);
      }

   }

   /**
    * Reads the record layout: one unsigned count byte, then for each entry two UTF strings, a
    * short, a byte and an int. Every exception is swallowed, so a read that fails midway leaves
    * the new arrays partly filled and skips the two calls that follow.
    */
   private void loadRecords() {
      try {
         byte[] data = RMS.readRecord(recordName);
         if(data != null && data.length > 0) {
            DataInputStream recordIn = new DataInputStream(new ByteArrayInputStream(data));
            // Masking with 255 gives a count from 0 to 255; for example, a stored byte -1 becomes
            // 255.
            int count = recordIn.readByte() & 255;
            GameMidlet.names = new String[count];
            GameMidlet.values = new String[count];
            GameMidlet.scores = new short[count];
            GameMidlet.flags = new byte[count];
            GameMidlet.counters = new int[count];
            GameMidlet.buffer = new byte[count];

            for(int i = 0; i < count; ++i) {
               GameMidlet.names[i] = recordIn.readUTF();
               GameMidlet.values[i] = recordIn.readUTF();
               GameMidlet.scores[i] = recordIn.readShort();
               GameMidlet.flags[i] = recordIn.readByte();
               GameMidlet.counters[i] = recordIn.readInt();
               GameMidlet.buffer[i] = 0;
            }

            recordIn.close();
         }

         // Runs even when the record is absent or empty, in which case the existing `GameMidlet`
         // arrays stay in place.
         EntryStore.applyToGame();
         MainMenuScreen2.loadSavedSlot();
      } catch (Exception e) {
      }

   }

   private void handleListCommand(Command command) {
      // The selection is read before acting, so Delete removes the row the user sees highlighted;
      // it becomes -1 when the empty form is showing.
      this.selectedIndex = this.profileChoice != null && EntryStore.entries.size() > 0?this.profileChoice.getSelectedIndex():-1;
      if(command == this.exitCommand) {
         Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
      } else if(command == this.addCommand) {
         this.showEntryForm();
      } else if(command == this.deleteCommand && this.selectedIndex >= 0 && this.selectedIndex < EntryStore.entries.size()) {
         EntryStore.removeEntry(this.selectedIndex);
         // Keeps the index inside the shrunken list. With 3 entries and index 2 deleted, size
         // becomes 2 and the index becomes min(2, 1) = 1. Deleting the only entry gives min(0, -1)
         // = -1, which produces the empty form.
         this.selectedIndex = Math.min(this.selectedIndex, EntryStore.entries.size() - 1);
         this.loadRecords();
         this.rebuildListForm();
         Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
      }

   }

   private void showEntryForm() {
      this.entryForm = new Form(entryTitle);
      // Constraint 0 allows any text and 2 allows only numbers; the fields hold at most 32, 64 and
      // 6 characters.
      this.nameField = new TextField(nameLabel, "", 32, 0);
      this.entryForm.append(this.nameField);
      this.valueField = new TextField(valueLabel, "", 64, 0);
      this.entryForm.append(this.valueField);
      this.sizeField = new TextField(sizeLabel, "", 6, 2);
      this.entryForm.append(this.sizeField);
      this.entryForm.addCommand(this.saveCommand);
      this.entryForm.addCommand(this.cancelCommand);
      this.entryForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(this.entryForm);
   }

   private void handleEntryCommand(Command command) {
      if(command == this.saveCommand) {
         String name = this.nameField.getString().trim();
         String dateStr = this.valueField.getString().trim();
         String sizeStr = this.sizeField.getString().trim();
         // If any field is blank, control returns to the list without saving and without a
         // message.
         if(name.length() == 0 || dateStr.length() == 0 || sizeStr.length() == 0) {
            Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
            return;
         }

         EntryStore.addEntry(name, dateStr, sizeStr);
         this.loadRecords();
         this.rebuildListForm();
         Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
      } else {
         Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
      }

   }

   static {
      initStrings();
   }

   private ProfileMenu() {
   }

   public void show() {
      // Reloads the store on every visit, so entries changed elsewhere appear in the rebuilt list.
      EntryStore.load();
      this.rebuildListForm();
      Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
   }

   private static void initStrings() {
      addLabel = decodeString(new byte[]{});
      deleteLabel = decodeString(new byte[]{});
      exitLabel = decodeString(new byte[]{});
      saveLabel = decodeString(new byte[]{});
      cancelLabel = decodeString(new byte[]{});
      listTitle = decodeString(new byte[]{});
      emptyListText = decodeString(new byte[]{});
      entryTitle = decodeString(new byte[]{});
      nameLabel = decodeString(new byte[]{});
      valueLabel = decodeString(new byte[]{});
      sizeLabel = decodeString(new byte[]{});
      recordName = decodeString(new byte[]{});
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
   private static String decodeString(byte[] encoded) {
      // Decodes each byte by XORing it with (i*13)&255 and with the key byte at index (i*7+3)&15,
      // then subtracting the key byte at index i&15, modulo 256. Both key indices wrap every 16
      // positions.
      int dataLen = encoded.length - 2;
      byte[] data = new byte[dataLen];
      byte[] key = new byte[]{};

      for(int i = 0; i < dataLen; ++i) {
         data[i] = (byte)((encoded[i] & 255 ^ (i * 13) & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int hash = 0;

      for(int i = 0; i < dataLen; ++i) {
         // A 16-bit rolling hash: h = h*31 + b, masked to 0xFFFF. For decoded bytes 65 and 66,
         // this gives 65, then 65*31+66 = 2081.
         hash = hash * 31 + (data[i] & 255) & '\uffff';
      }

      // The last two bytes form the expected hash in big-endian order; for example, 0x08 and 0x21
      // give 2081.
      int expected = (encoded[dataLen] & 255) << 8 | encoded[dataLen + 1] & 255;
      if(hash != expected) {
         return "";
      } else {
         try {
            return new String(data, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

}

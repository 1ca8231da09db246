package unnamed;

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

public final class NoteListScreen
  implements CommandListener
{
  private static NoteListScreen instance;
  private static Vector entries = new Vector();
  private Image markerImage = null;
  private Form listForm;
  private Form editForm;
  private ChoiceGroup entryChoice;
  private TextField entryField;
  private Command addCommand;
  private Command deleteCommand;
  private Command confirmCommand;
  private Command cancelCommand;
  private Command backCommand;

  // Decodes an obfuscated string; returns "" when the trailing 16-bit checksum does not match
  private static String decodeString(byte[] data) {
    int rawLen = data.length - 2;
    byte[] buf = new byte[rawLen];
    byte[] keyBytes = {};
    for (int i = 0; i < rawLen; i++) {
      int t = (data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (keyBytes[((i * 7 + 3) & 0xF)] & 0xFF);
      t = (t - (keyBytes[(i & 0xF)] & 0xFF) & 0xFF);
      buf[i] = (byte)t;
    }

    int sum = 0;
    for (int i = 0; i < rawLen; i++) {
      sum = (sum * 31 + (buf[i] & 0xFF) & 0xFFFF);
    }

    int stored = ((data[rawLen] & 0xFF) << 8) | (data[(rawLen + 1)] & 0xFF);
    if (sum != stored) {
      return "";
    }
    try
    {
      return new String(buf, 0, rawLen, "UTF-8"); } catch (Exception e) {
    }
    return "";
  }

  private static String backLabel = "";

  private static String addLabel = "";

  private static String cancelLabel = "";

  private static String deleteLabel = "";

  private static String listTitle = "";

  private static String editTitle = "";

  private static String entryFieldLabel = "";

  private static String markerImagePath = "";

  private static String recordStoreName = "";

  private static String defaultValue = "";

  private static String backScreenName = "";

  private static String charsetName = "";

  public static NoteListScreen getInstance() {
    if (instance == null)
    {
      instance = new NoteListScreen();
    }
    return instance;
  }

  public NoteListScreen() {
    loadEntries();
    this.backCommand = new Command(backLabel, 7, 1);
    this.addCommand = new Command(addLabel, 1, 1);
    this.deleteCommand = new Command(deleteLabel, 1, 2); 
    this.confirmCommand = new Command("", 4, 1);
    this.cancelCommand = new Command(cancelLabel, 7, 1);
  }

  // Entries are stored as one "-"-separated string in record 1; a "-" within an entry is stored as character 1
  private static void loadEntries()
  {
    String value = readRecord(1, defaultValue);
    if (!value.equals(defaultValue))
    {
      String delimiter = "-";
      Vector pieces = new Vector();
      String local = delimiter;
      if (!value.endsWith(delimiter)) value = new StringBuffer().append(value).append(delimiter).toString();
      int oldPos = 0;
      int pos = value.indexOf(delimiter);
      while (pos != -1) {
        String chunk = value.substring(oldPos, pos).replace('\u0001', '-');
        pieces.addElement(chunk);
        oldPos = pos + local.length();
        pos = value.indexOf(local, oldPos);
      }

      String[] items = new String[pieces.size()];
      pieces.copyInto(items);
      for (int i = 0; i < items.length; i++)
        entries.addElement(items[i]);
    }
  }

  private static String readRecord(int recId, String defaultResult)
  {
    try
    {
      javax.microedition.rms.RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
      byte[] data = store.getRecord(1);
      return new String(data, charsetName); } catch (Exception ex) {
    }
    return defaultResult;
  }

  private static void writeRecord(int recId, String data)
  {
    try {
      javax.microedition.rms.RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
      int current = store.getNumRecords();
      if (current <= 0) {
        byte[] empty = new byte[0];
        for (int i = 0; i < (1 - current); i++) {
          store.addRecord(empty, 0, 0);
        }
      }
      byte[] bytes = data.getBytes(charsetName);
      store.setRecord(1, bytes, 0, bytes.length);
    } catch (Exception ex) {
    }
  }

  private static void deleteRecord(String storeName) {
    try {
      RecordStore.deleteRecordStore(storeName);
    } catch (Exception ex) {
    }
  }

  public final void showEntryList() {
    if (entries.size() <= 0) {
      this.listForm = new Form(listTitle);
      this.listForm.addCommand(this.backCommand);
      this.listForm.addCommand(this.addCommand);
      this.listForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
      return;
    }

    try
    {
      this.markerImage = Image.createImage(markerImagePath);
    }
    catch (Exception localException) {
    }
    this.listForm = new Form(listTitle);
    this.entryChoice = new ChoiceGroup(null, 1);

    for (int i = 0; i < entries.size(); i++) {
      String s = (String)entries.elementAt(i);
      this.entryChoice.append(s, this.markerImage);
    }

    this.listForm.append(this.entryChoice);
    this.listForm.addCommand(this.backCommand);
    this.listForm.addCommand(this.addCommand);
    this.listForm.addCommand(this.deleteCommand);
    this.listForm.setCommandListener(this);
    Display.getDisplay(GameMidlet.instance).setCurrent(this.listForm);
  }

  @Override
  public final void commandAction(Command cmd, Displayable d) {
    String chosen;
    if (cmd == this.backCommand)
    {
      deleteRecord(recordStoreName);
      if (entries.size() <= 0) {
        writeRecord(1, "");
      } else {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
          String s = (String)entries.elementAt(i);
          sb.append(new StringBuffer().append(s.replace('-', '\u0001')).append("-").toString());
        }
        writeRecord(1, sb.toString());
      }
      Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
      AutoPlayer.showMessage(backScreenName);
    }

    if (cmd == this.addCommand) {
      this.editForm = new Form(editTitle);
      this.entryField = new TextField(entryFieldLabel, null, 5000, 0);
      this.editForm.append(this.entryField);
      this.editForm.addCommand(this.confirmCommand);
      this.editForm.addCommand(this.cancelCommand);
      this.editForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(this.editForm);
    }
    if (cmd == this.deleteCommand) {
      int ix = this.entryChoice.getSelectedIndex();
      if (ix < 0) return;
      chosen = this.entryChoice.getString(ix);
      for (int i = 0; i < entries.size(); i++) {
        String s = (String)entries.elementAt(i);
        if (chosen.equals(s)) {
          entries.removeElementAt(i);
          showEntryList();
          return;
        }
      }
    }
    if (cmd == this.cancelCommand) { showEntryList(); }
    if (cmd == this.confirmCommand) {
      String entry = this.entryField.getString();
      if (!entry.equals("")) entries.addElement(entry);
      showEntryList();
    }
  }

  public static boolean containsEntry(String encoded) {
    encoded = ImageCodec.decode(encoded);
    return entries.contains(encoded);
  }

  static {
    backLabel = decodeString(new byte[]{});

    addLabel = decodeString(new byte[]{});

    deleteLabel = decodeString(new byte[]{});

    cancelLabel = decodeString(new byte[]{
      117, 
      0, 
      -40, 
      118, 
      28, 
      -74, 
      116
    });

    listTitle = decodeString(new byte[]{});

    markerImagePath = decodeString(new byte[]{});

    recordStoreName = decodeString(new byte[]{});

    backScreenName = decodeString(new byte[]{});

    editTitle = decodeString(new byte[]{});

    entryFieldLabel = decodeString(new byte[]{});

    defaultValue = decodeString(new byte[]{});

    charsetName = decodeString(new byte[]{});

    instance = new NoteListScreen();
  }
}

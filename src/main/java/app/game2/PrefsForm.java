/*
 * Shows a preferences screen with one on/off checkbox and two small numeric fields, and persists
 * them as a newline-separated record through RMS. getInstance lazily builds one form whose widgets
 * are filled from the current Settings values. Save copies the widgets back into Settings, writes
 * the record and posts a chat notice. Both commands return to the main screen and drop the cached
 * form. load reads the same record back into Settings, so save and load must agree on the
 * three-line order: flag, first value, second value.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class PrefsForm extends Form implements CommandListener
{
  private final TextField firstValueField;
  private final TextField secondValueField;
  private final ChoiceGroup enabledGroup;
  private final Command saveCommand;
  private final Command cancelCommand;
  /**
   * Cached form, set to null after each command and after load so the next getInstance rebuilds it
   * from current Settings instead of showing stale edits.
   */
  private static PrefsForm instance;

  private static String titleText;
  private static String saveLabel;
  private static String cancelLabel;
  private static String enabledOption;
  private static String firstValueLabel;
  private static String secondValueLabel;
  private static String prefsKey;
  private static String savedMessage;

  static { initStrings(); }
 
  private PrefsForm()
  {
    super(titleText);
    // A multiple-choice group with a single entry acts as a checkbox; index 0 mirrors
    // Settings.prefsEnabled.
    enabledGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] { enabledOption }, null);
    if (Settings.prefsEnabled)
    {
      enabledGroup.setSelectedIndex(0, true);
    }
    append(enabledGroup);
    
    // Negative stored values, which mark an unset or unparsable entry, are shown as 0; the field
    // accepts at most 3 digits.
    firstValueField = new TextField(firstValueLabel, String.valueOf(Settings.selectedSlotH >= 0 ? Settings.selectedSlotH : 0), 3, TextField.NUMERIC);
    append(firstValueField);
    
    secondValueField = new TextField(secondValueLabel, String.valueOf(Settings.focusedColumnI >= 0 ? Settings.focusedColumnI : 0), 3, TextField.NUMERIC);
    append(secondValueField);
    
    // In MIDP, command type 4 is OK and 3 is CANCEL; the last argument is the display priority.
    saveCommand = new Command(saveLabel, 4, 1);
    cancelCommand = new Command(cancelLabel, 3, 2);
    addCommand(saveCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
  }

  private void save()
  {
    Settings.prefsEnabled = enabledGroup.isSelected(0);
    
    try
    {
      // A parse failure, such as an empty field, stores -1 rather than keeping the previous value.
      Settings.selectedSlotH = Integer.parseInt(firstValueField.getString().trim());
    }
    catch (Exception ex)
    {
      Settings.selectedSlotH = -1;
    }
    
    try
    {
      Settings.focusedColumnI = Integer.parseInt(secondValueField.getString().trim());
    }
    catch (Exception ex)
    {
      Settings.focusedColumnI = -1;
    }
    
    // Record read back by load; for example, enabled with values 12 and 3 gives "1\n12\n3".
    String value = (Settings.prefsEnabled ? "1" : "0") + "\n" + Settings.selectedSlotH + "\n" + Settings.focusedColumnI;
    RMS.write(prefsKey, value);
    
    Settings.focusedItemG = -1;
    Settings.sendChat(savedMessage);
  }

  /**
   * Splits on every occurrence of separator and keeps empty pieces between adjacent separators,
   * but drops a trailing empty piece: "1\n\n3\n" yields {"1", "", "3"}, and an empty source yields
   * an empty array.
   */
  private static String[] split(String source, String separator)  
  {
    SyncVector elements = new SyncVector();
    int start = 0;
    int index;
    while ((index = source.indexOf(separator, start)) != -1)
    {
      elements.addElement(source.substring(start, index));
      start = index + separator.length();
    }
    if (start < source.length())
    {
      elements.addElement(source.substring(start));
    }
    String[] result = new String[elements.size()];
    for (int idx = 0; idx < elements.size(); idx++)
    {
      result[idx] = (String) elements.elementAt(idx);
    }
    return result;
  }
  
  /**
   * Runs from the static initializer before any constructor, so every label and the record key are
   * set when super(titleText) runs.
   */
  private static void initStrings()
  {
    titleText = decodeString(new byte[] {});
    saveLabel = decodeString(new byte[] {});
    cancelLabel = decodeString(new byte[] {});
    enabledOption = decodeString(new byte[] {});
    firstValueLabel = decodeString(new byte[] {});
    secondValueLabel = decodeString(new byte[] {});
    prefsKey = decodeString(new byte[] {});
    savedMessage = decodeString(new byte[] {});
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, "" is returned on mismatch
  private static String decodeString(byte[] _d)
  {
    // Each payload byte is XORed with the low byte of 13 times its index, then with the key byte
    // at (7i + 3) mod 16, and then the key byte at i mod 16 is subtracted. The result must match a
    // 16-bit rolling hash (h * 31 + byte) that is stored big-endian in the final two bytes.
    int _n = _d.length - 2;
    byte[] _b = new byte[_n];
    byte[] _k = new byte[] {};
    for (int _i = 0; _i < _n; _i++)
    {
      int _e = (_d[_i] & 0xFF) ^ ((13 * _i) & 0xFF);
      int _j = _k[(7 * _i + 3) & 0x0F] & 0xFF;
      _b[_i] = (byte)((_e ^ _j) - (_k[_i & 0x0F] & 0xFF));
    }
    int _s = 0;
    for (int _i = 0; _i < _n; _i++)
      _s = (_s * 31 + (_b[_i] & 0xFF)) & 0xFFFF;
    int _c = ((_d[_n] & 0xFF) << 8) | (_d[_n + 1] & 0xFF);
    if (_s != _c) return "";
    try { return new String(_b, 0, _n, "UTF-8"); }
    catch (Exception e) { return ""; }
  }


  public static void load()
  {
    // When no record exists, nothing changes, not even the cached form.
    String data = RMS.read(prefsKey);
    if (data == null || data.length() == 0)
    {
      return;
    }
    
    String[] parts = split(data, "\n");
    // Records with fewer than three lines leave Settings untouched. Lines are not trimmed, so a
    // value with stray whitespace parses as -1.
    if (parts.length >= 3)
    {
      Settings.prefsEnabled = "1".equals(parts[0]);
      
      try
      {
        Settings.selectedSlotH = Integer.parseInt(parts[1]);
      }
      catch (Exception ex)
      {
        Settings.selectedSlotH = -1;
      }
      
      try
      {
        Settings.focusedColumnI = Integer.parseInt(parts[2]);
      }
      catch (Exception ex)
      {
        Settings.focusedColumnI = -1;
      }
    }
    
    // Drops the cached form so its widgets are rebuilt from the values just loaded.
    instance = null;
  }
  
  public static PrefsForm getInstance()
  {
    if (instance == null)
    {
      instance = new PrefsForm();
    }
    return instance;
  }

  @Override
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == saveCommand)
    {
      save();
    }
    // Save and Cancel both return to the main screen. Clearing instance afterwards makes the next
    // opening reflect Settings rather than abandoned edits.
    Display.getDisplay(GameMidlet.instance).setCurrent(Screens.instance);
    instance = null;
  }
}

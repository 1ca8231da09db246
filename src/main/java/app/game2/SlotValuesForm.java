/*
 * Lets the user toggle Settings.connected and edit five integers in Settings.pathCache, then
 * stores them as one semicolon-separated record in RMS. Each call of the public constructor builds
 * a fresh form filled from the current Settings, so nothing is cached between openings. On Save,
 * the flag and the parsed fields are written back to Settings first, and the record is built from
 * those stored values. Either command then returns to the main screen.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class SlotValuesForm extends Form implements CommandListener
{
  private final ChoiceGroup enabledGroup;
  /**
   * One numeric field per pathCache slot, always five.
   */
  private final TextField[] valueFields;
  private final Command saveCommand;
  private final Command cancelCommand;

  private static String titleText;
  private static String saveLabel;
  private static String cancelLabel;
  private static String enabledOption;
  private static String fieldLabelPrefix;
  private static String fieldLabelSuffix;
  private static String slotValuesKey;
  private static String savedMessage;

  static { initStrings(); }

  public SlotValuesForm()
  {
    super(titleText);
    valueFields = new TextField[5];
    saveCommand = new Command(saveLabel, Command.OK, 1);
    cancelCommand = new Command(cancelLabel, Command.CANCEL, 2);
    enabledGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] { enabledOption }, null);
    if (Settings.connected)
      enabledGroup.setSelectedIndex(0, true);
    append(enabledGroup);
    for (int _i = 0; _i < 5; _i++)
    {
      // Slots missing from a null or shorter pathCache show -1.
      int _v = -1;
      if (Settings.pathCache != null && _i < Settings.pathCache.length)
        _v = Settings.pathCache[_i];
      // Labels number the fields from 1, so index 0 is shown as prefix + "1" + suffix.
      valueFields[_i] = new TextField(fieldLabelPrefix + (_i + 1) + fieldLabelSuffix,
                                      String.valueOf(_v), 8, TextField.NUMERIC);
      append(valueFields[_i]);
    }
    addCommand(saveCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
  }

  @Override
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == saveCommand)
    {
      Settings.connected = enabledGroup.isSelected(0);
      // A null or short array is replaced by a fresh five-element one before writing. A longer
      // array is kept, and its entries past the fifth are left as they were.
      if (Settings.pathCache == null || Settings.pathCache.length < 5)
        Settings.pathCache = new int[5];
      StringBuffer sb = new StringBuffer();
      sb.append(Settings.connected ? "1" : "0");
      for (int _i = 0; _i < 5; _i++)
      {
        // Unparsable or empty input stores -1. For example, connected with 7, empty, 3, 0 and 12
        // becomes "1;7;-1;3;0;12".
        try { Settings.pathCache[_i] = Integer.parseInt(valueFields[_i].getString().trim()); }
        catch (Exception e) { Settings.pathCache[_i] = -1; }
        sb.append(";").append(Settings.pathCache[_i]);
      }
      RMS.write(slotValuesKey, sb.toString());
      Settings.sendChat(savedMessage);
    }
    Display.getDisplay(GameMidlet.instance).setCurrent(Screens.instance);
  }

  /**
   * Runs from the static initializer, so the labels and the record key are ready before any
   * constructor.
   */
  private static void initStrings()
  {
    titleText = decodeString(new byte[] {});
    saveLabel = decodeString(new byte[] {});
    cancelLabel = decodeString(new byte[] {});
    enabledOption = decodeString(new byte[] { -29,108,-73,91,0,-1,61,114,-78,102,103,-104,-48,-82,-68,30,-58,-5,-44,96,39,0 });
    fieldLabelPrefix = decodeString(new byte[] {});
    fieldLabelSuffix = decodeString(new byte[] {});
    slotValuesKey = decodeString(new byte[] {});
    savedMessage = decodeString(new byte[] {});
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, "" is returned on mismatch
  private static String decodeString(byte[] _d)
  {
    // The payload length is the array length minus the two trailing checksum bytes; each output
    // byte depends on its index and on two key entries chosen mod 16.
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
}

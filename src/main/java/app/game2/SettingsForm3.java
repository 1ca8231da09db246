/*
 * Presents three exclusive choice groups and writes the picks into Settings when Save is chosen:
 * an automatic on/off flag, a threshold picked from thirteen steps, and one of two modes.
 * getInstance builds a single form on first use, and the constructor selects each group from the
 * current Settings values. Nothing in this class rebuilds the form, so reopening it shows those
 * selections or the user's last edits. On Save the picks are mapped back to Settings fields,
 * persisted with Settings.saveSettings2 and announced by chat. Any exception shows an error alert
 * instead of leaving the form.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class SettingsForm3 extends Form implements CommandListener, ItemStateListener
{
  private final ChoiceGroup flagGroup;
  private final ChoiceGroup digitGroup;
  private final ChoiceGroup modeGroup;
  private final Command saveCommand;
  /**
   * Shared form, created by getInstance and not reset anywhere in this class.
   */
  private static SettingsForm3 instance;

  private static String titleText;
  private static String flagGroupLabel;
  private static String flagOption0;
  private static String flagOption1;
  private static String digitGroupLabel;
  private static String digit6Option;
  private static String digit7Option;
  private static String digit8Option;
  private static String digit9Option;
  private static String digit10Option;
  private static String digit11Option;
  private static String digit12Option;
  private static String modeGroupLabel;
  private static String modeOption0;
  private static String modeOption1;
  private static String infoText;
  private static String saveLabel;
  private static String cancelLabel;
  private static String savedMessage;
  private static String errorTitle;
  private static String errorMessage;

  static { initStrings(); }

  private SettingsForm3()
  {
    super(titleText);
    flagGroup = new ChoiceGroup(flagGroupLabel, ChoiceGroup.EXCLUSIVE,
                                new String[] { flagOption0, flagOption1 }, null);
    append(flagGroup);
    // Index i corresponds to a threshold of i + 4
    String[] hpOptions = new String[]
    {
      "+4",
      "+5",
      "+6",
      "+7",
      "+8",
      "+9",
      digit6Option,
      digit7Option,
      digit11Option,
      digit8Option,
      digit9Option,
      digit10Option,
      digit12Option
    };
    digitGroup = new ChoiceGroup(digitGroupLabel, ChoiceGroup.EXCLUSIVE, hpOptions, null);
    append(digitGroup);
    modeGroup = new ChoiceGroup(modeGroupLabel, ChoiceGroup.EXCLUSIVE,
                                new String[] { modeOption0, modeOption1 }, null);
    append(modeGroup);
    append(new StringItem(null, infoText));
    // Only Save is kept in a field. The cancel command is handled by falling through, because any
    // command other than Save just returns to the main screen.
    saveCommand = new Command(saveLabel, Command.OK, 0);
    addCommand(saveCommand);
    addCommand(new Command(cancelLabel, Command.EXIT, 1));
    setCommandListener(this);
    // Registered, but itemStateChanged does nothing with edits; values are read only on Save.
    setItemStateListener(this);
    // The first option means autoCollect is on.
    flagGroup.setSelectedIndex(Settings.autoCollect ? 0 : 1, true);
    // Clamps the threshold onto the 13 options. For example, hpThreshold 2 selects index 0 (+4),
    // and 20 selects index 12, which saves back as 16.
    digitGroup.setSelectedIndex(Math.max(0, Math.min(Settings.hpThreshold - 4, 12)), true);
    // Only fallbackSlot 6 selects the second mode. Any other value shows the first mode and is
    // saved as 5.
    modeGroup.setSelectedIndex(Settings.fallbackSlot == 6 ? 1 : 0, true);
  }

  @Override
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == saveCommand)
    {
      try
      {
        boolean enabled = flagGroup.isSelected(0);
        if (enabled && !Settings.autoCollect)
        {
          Player.pendingFlag = false;
          Player.resetRequested = true;
          Log.saveSettings();
        }
        Settings.autoCollect = enabled;
        // Inverse of the constructor's mapping: index 0 saves 4 and index 12 saves 16.
        Settings.hpThreshold = digitGroup.getSelectedIndex() + 4;
        Settings.fallbackSlot = modeGroup.isSelected(1) ? 6 : 5;
        Settings.saveSettings2();
        Settings.sendChat(savedMessage);
      }
      catch (Exception e)
      {
        // Fields assigned before the failure keep their new values. Returning here skips the
        // switch to the main screen, so after the alert the display comes back to this form.
        Alert alert = new Alert(errorTitle, errorMessage, null, AlertType.ERROR);
        Display.getDisplay(GameMidlet.instance).setCurrent(alert);
        return;
      }
    }
    Display.getDisplay(GameMidlet.instance).setCurrent(Screens.instance);
  }

  public final void itemStateChanged(Item item)
  {
  }

  public static SettingsForm3 getInstance()
  {
    if (instance == null)
      instance = new SettingsForm3();
    return instance;
  }

  /**
   * Called from the static initializer, so all labels exist before the first constructor passes
   * titleText to Form.
   */
  private static void initStrings()
  {
    titleText = decodeString(new byte[] {});
    flagGroupLabel = decodeString(new byte[] {});
    flagOption0 = decodeString(new byte[] {});
    flagOption1 = decodeString(new byte[] {});
    digitGroupLabel = decodeString(new byte[] {});
    digit6Option = decodeString(new byte[] {});
    digit7Option = decodeString(new byte[] {});
    digit11Option = decodeString(new byte[] {});
    digit8Option = decodeString(new byte[] {});
    digit9Option = decodeString(new byte[] {});
    digit10Option = decodeString(new byte[] {});
    digit12Option = decodeString(new byte[] {});
    modeGroupLabel = decodeString(new byte[] { -23,-73,-76,-100,78,-4,-61,115,-8,-57,-14,43,-44,39,21,-48,-116,109,-104,75,-89,0,-95,-19,83,55,-8 });
    modeOption0 = decodeString(new byte[] {});
    modeOption1 = decodeString(new byte[] {});
    infoText = decodeString(new byte[] {});
    saveLabel = decodeString(new byte[] {});
    cancelLabel = decodeString(new byte[] {});
    savedMessage = decodeString(new byte[] {});
    errorTitle = decodeString(new byte[] {});
    errorMessage = decodeString(new byte[] {});
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, "" is returned on mismatch
  private static String decodeString(byte[] _d)
  {
    // Same scheme as the other forms: position-dependent XOR and subtraction with a 16-entry key,
    // checked against a 16-bit hash held big-endian in the last two bytes.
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

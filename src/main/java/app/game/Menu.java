/*
 * Keeps the tabs of a message log. Each tab is a MenuItem with a label, a kind and its own text
 * lines, held in order in items, with a selection index that wraps around at both ends. The
 * constructor builds four fixed tabs of kinds 0, 1, 3 and 4, seeds them with text, and registers
 * itself as the shared instance. addOrUpdateItem adds more tabs of kind 2 on demand. A separate
 * options list works as a set of strings. While muted is set, logMessage and logWithStyle drop
 * their text instead of passing it to MessageBanner.
 */
package app.game;

public final class Menu
{

  /**
   * Tabs in display order; selectedIndex indexes into this list.
   */
  public SyncVector items = new SyncVector();
  public static boolean flagBr = false;
  public static boolean flagBs = false;
  public static boolean muted = false;
  public static boolean active = false;
  public static boolean ready = false;
  public static boolean loaded = false;
  public static boolean localized = false;
  /**
   * Shown in place of the player's own name by filterText.
   */
  private static String maskedName;
  private static Menu instance;
  static
  {
    initStrings();
  }
  public int selectedIndex = 0;
  public SyncVector options = new SyncVector();

  public Menu()
  {
    MenuItem item;
    // Registers this object as the shared instance even when it is built with new rather than
    // through getInstance.
    instance = this;
    items.addElement(new MenuItem(StringConstants.mainLabels[0], 0));
    items.addElement(new MenuItem(StringConstants.settingsLabels[0], 1));
    items.addElement(new MenuItem(StringConstants.filterLabels[0], 3));
    items.addElement(new MenuItem(StringConstants.infoLabels[0], 4));
    // Each tab is found again by its label, so findItem returns the earliest tab with that label.
    item = findItem(StringConstants.filterLabels[0]);
    item.appendText("" + StringConstants.filterLabels[1]);
    item.appendText("" + StringConstants.filterLabels[2]);
    item.appendText("" + StringConstants.filterLabels[3]);
    item = findItem(StringConstants.settingsLabels[0]);
    item.appendText("" + StringConstants.settingsLabels[1]);
    item = findItem(StringConstants.infoLabels[0]);
    item.appendText("" + StringConstants.infoLabels[1]);
    item = findItem(StringConstants.mainLabels[0]);
    item.appendText("" + StringConstants.mainLabels[1]);
  }

  public final MenuItem current()
  {
    // Requires selectedIndex to be within 0..items.size()-1.
    return (MenuItem) items.elementAt(selectedIndex);
  }

  public static void logMessage(String message)
  {
    if (!muted)
    {
      MessageBanner.enqueueText(message);
    }
  }

  public final boolean containsOption(String name)
  {
    // Linear scan with equals; elements are cast to String, so only strings belong in options.
    for (int i = 0; i < options.size(); i++)
    {
      if (((String) options.elementAt(i)).equals(name))
      {
        return true;
      }
    }
    return false;
  }

  public final void setSelected(MenuItem item)
  {
    // An item that is not in the list sets the index to -1, and selectNext then moves it to 0.
    selectedIndex = items.indexOf(item);
  }

  public final MenuItem findItem(String label)
  {
    for (int i = 0; i < items.size(); i++)
    {
      MenuItem item;
      if ((item = (MenuItem) items.elementAt(i)).label.equals(label))
      {
        return item;
      }
    }
    return null;
  }

  private static void initStrings()
  {
    maskedName = decodeString(new byte[] {});
  }

  public final void selectNext()
  {
    selectedIndex++;
    // Wraps from the last tab to the first; for example, with 5 tabs, index 4 becomes 0.
    if (selectedIndex > items.size() - 1)
    {
      selectedIndex = 0;
    }
  }

  public static void setAllFlags(boolean flag)
  {
    loaded = flag;
    active = flag;
    muted = flag;
    ready = flag;
  }

  public static boolean allFlagsSet()
  {
    // True only when loaded, active, muted and ready are all set.
    if (loaded && active && muted && ready)
    {
      return true;
    }
    return false;
  }

  public static void logWithStyle(String message, int style, BitmapFont font)
  {
    if (!muted)
    {
      MessageBanner.enqueueFont(message, style, font);
    }
  }

  public static String filterText(String text)
  {
    Player player = Player.getInstance();
    // Only an exact match with the current player's name is replaced, and only while localized is
    // on.
    if (localized && player != null && text != null && text.equals(player.name))
    {
      return maskedName;
    }
    return text;
  }

  public final void selectPrevious()
  {
    selectedIndex--;
    if (selectedIndex < 0)
    {
      // Wraps from the first tab to the last.
      selectedIndex = items.size() - 1;
    }
  }

  public static void resetInstance()
  {
    // The next getInstance call builds a fresh Menu with the four default tabs.
    instance = null;
  }

  public final void removeOption(String name)
  {
    for (int i = 0; i < options.size(); i++)
    {
      if (((String) options.elementAt(i)).equals(name))
      {
        options.removeElementAt(i);
        return;
      }
    }
  }

  public static boolean isMuted(String message)
  {
    // The message argument is ignored; the result depends only on the muted flag.
    return muted;
  }

  public final void addOrUpdateItem(String label, String newText, String borderText)
  {
    MenuItem item;
    // A missing tab is created as kind 2 first, so repeated calls with one label all add to the
    // same tab.
    if ((item = findItem(label)) == null)
    {
      item = addItem(label);
    }
    item.appendLabeled(newText, borderText);
  }

  public final void addOption(String name)
  {
    // A name already present is not added again, so options holds no duplicates.
    for (int i = 0; i < options.size(); i++)
    {
      if (((String) options.elementAt(i)).equals(name))
      {
        return;
      }
    }
    options.addElement(name);
  }

  public final MenuItem addItem(String title)
  {
    MenuItem item = new MenuItem(title, 2);
    // Without a pointer, a new tab starts with a default line of text.
    if (!GameScreen.hasPointer)
    {
      item.appendText("" + StringConstants.defaultText);
    }
    items.addElement(item);
    return item;
  }

  // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] data)
  {
    int len = data.length - 2;
    byte[] key = {};
    if (data.length < 2 || key.length == 0) return "";
    byte[] out = new byte[len];
    for (int i = 0; i < len; i++)
    {
      int value = data[i] & 0xFF;
      int mask = (13 * i) & 0xFF;
      int keyByte = key[(i * 7 + 3) & 15] & 0xFF;
      out[i] = (byte) ((value ^ mask ^ keyByte) - (key[i & 15] & 0xFF));
    }
    int sum = 0;
    for (int i = 0; i < len; i++)
    {
      sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
    }
    int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
    if (sum != expected)
    {
      return "";
    }
    try
    {
      return new String(out, 0, len, "UTF-8");
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public final void setIndex(int index)
  {
    selectedIndex = index;
  }

  public final void selectLast()
  {
    selectedIndex = items.size() - 1;
  }

  public static Menu getInstance()
  {
    if (instance == null)
    {
      return instance = new Menu();
    }
    return instance;
  }
}

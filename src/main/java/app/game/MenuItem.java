/*
 * Holds one log tab: a label, a kind code and a list of text lines capped at 50. Text is wrapped
 * to 160 pixels with BitmapFont.boldMediumFont before it is added, and appendLabeled first adds a
 * heading line made of a prefix and the label. If this tab is the one selected in Menu, the world
 * is active and the cursor sits on the last line, the current screen's view is refreshed after
 * appending.
 */
package app.game;

public final class MenuItem
{

  public String label;
  public int kind;
  public SyncVector lines = new SyncVector();
  /**
   * Placed before the label in the heading line that appendLabeled adds.
   */
  private static String labelPrefix;
  static
  {
    initStrings();
  }

  public MenuItem(String label, int kind)
  {
    this.label = label;
    this.kind = kind;
  }

  public MenuItem()
  {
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

  public final void appendText(String text)
  {
    int shouldRefresh = 0;
    // The check runs before anything is added, so it tests whether the cursor was on the old last
    // line; for example, with 3 lines, cursorIndex must be 2.
    if (World.active && Menu.getInstance().current() == this && World.cursorIndex == lines.size() - 1)
    {
      shouldRefresh = 1;
    }
    SyncVector wrapped = BitmapFont.boldMediumFont.wrapText(text, 160);
    for (int i = 0; i < wrapped.size(); i++)
    {
      lines.addElement(wrapped.elementAt(i));
    }
    if (shouldRefresh != 0)
    {
      World.getCurrentScreen().refreshView();
    }
    // Trims after each append, so the list never stays above 50 lines between calls.
    trimLines();
  }

  public final void appendLabeled(String label, String text)
  {
    int shouldRefresh = 0;
    if (World.active && Menu.getInstance().current() == this && World.cursorIndex == lines.size() - 1)
    {
      shouldRefresh = 1;
    }
    // String.valueOf turns a null label into "null" instead of throwing.
    lines.addElement(labelPrefix.concat(String.valueOf(label)));
    SyncVector wrapped = BitmapFont.boldMediumFont.wrapText(text, 160);
    for (int i = 0; i < wrapped.size(); i++)
    {
      // Each wrapped line is copied into a new String through StringBuilder.
      lines.addElement(new StringBuilder().append(wrapped.elementAt(i)).toString());
    }
    if (shouldRefresh != 0)
    {
      World.getCurrentScreen().refreshView();
    }
    trimLines();
  }

  private static void initStrings()
  {
    labelPrefix = decodeString(new byte[] {});
  }

  // Keeps at most 50 lines, always preserving the first one.
  private void trimLines()
  {
    while (lines.size() > 50)
    {
      // Always removes index 1, dropping the oldest lines after the first; for example, with 53
      // lines, the original entries 1, 2 and 3 go.
      lines.removeElementAt(1);
    }
  }
}

/*
 * Runs an automated-player strategy that takes the player to a saved spot on the home map and then
 * holds there. prepare points the target at GameState's home slot and index and sets the last
 * position to AutoPlayer's saved coordinates. Each runStrategy pass first collects loot if health
 * is zero or below. Away from home, it moves toward the target through onClick. At home, it
 * teleports back to the saved spot if the player has moved off it, and otherwise sends a fixed
 * message no more than once a minute.
 */
package app.game;

public class ReconnectTask extends AutoPlayer2
{
  private static String keepAliveMessage;
  /**
   * Time of the last message in milliseconds; it starts at 0, so the first check at home sends at
   * once.
   */
  private long lastRunTime;
  private static String displayName;
  static
  {
    initStrings();
  }

  private static void initStrings()
  {
    keepAliveMessage = decodeString(new byte[]
            {
              89, (byte) 174, (byte) 156, (byte) 216, 77, (byte) 176, 119, (byte) 192,
              0, 18, 42, (byte) 157, 14, (byte) 133, 10, 125, (byte) 174, 98, 127, (byte) 214,
              78, 34, (byte) 147, 12, 27, 29, (byte) 177, 63, 63, 64, 50, (byte) 154, (byte) 208, 18,
              48, (byte) 234, 107, 17, 102, 96, (byte) 209, (byte) 182, (byte) 199, (byte) 198, (byte) 248, (byte) 162, (byte) 242,
              (byte) 156, (byte) 186, (byte) 140, 77, (byte) 145, (byte) 252, 113, 120, (byte) 152, (byte) 176
            });
    displayName = decodeString(new byte[] {});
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
    catch (Exception e1)
    {
      return "";
    }
  }

  // Heads for the home map (GameState.homeSlot/homeIndex), where the task holds the saved spot.
  public void prepare()
  {
    // reset runs first so that it cannot clear the fields set below.
    reset();
    targetSlot = GameState.homeSlot;
    currentSlot = GameState.homeIndex;
    lastX = AutoPlayer.savedX;
    lastY = AutoPlayer.savedY;
  }

  @Override
  protected void runStrategy()
  {
    // A dead player is handled before any movement on each pass.
    if (Player.getInstance().health <= 0)
    {
      collectLoot(true);
      return;
    }
    // The task counts as home only when both the slot and the index match the home values.
    if (targetSlot == GameState.homeSlot && currentSlot == GameState.homeIndex)
    {
      if (Player.getInstance().posX != AutoPlayer.savedX || Player.getInstance().posY != AutoPlayer.savedY)
      {
        Player.teleportTo(AutoPlayer.savedX, AutoPlayer.savedY);
        // Pauses 500 ms and returns, so the next pass checks the new position before anything is
        // sent.
        StateManager.sleepMillis(500L);
        return;
      }
      // Send the keep-alive message at most once a minute.
      if (System.currentTimeMillis() - lastRunTime < 60000L)
      {
        return;
      }
      AutoPlayer.sendMessage(keepAliveMessage);
      lastRunTime = System.currentTimeMillis();
      return;
    }
    // Away from home, it keeps moving toward the target slot and index, using the stored
    // coordinates.
    onClick(targetSlot, currentSlot, lastX, lastY);
  }

  @Override
  public String toString()
  {
    return displayName;
  }
}

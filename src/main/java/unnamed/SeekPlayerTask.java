/*
 * Camps at a stored spot while experience stays in range. The spot is map startSpeed, zone
 * startLives, coordinates maxCount and maxScore, and there the task casts mode 2 on nearby living
 * units. When load passes 10 it heads to zone startBombs on the same map and restocks. Out of
 * range it sends byte 0, shows a message, and hands control back to savedTask or exits. Unset
 * coordinates (-1) are filled with the character's position the first time it arrives.
 */
package unnamed;

public class SeekPlayerTask extends BotBase {
  private static String title;
  private boolean fleeing = false;
  private static String chatMessage;
  /**
   * Static, so it is shared by all instances; it limits casting sends to one per 300 ms.
   */
  private static long lastSendTime = 0L;
  /**
   * Handed back as the current task when experience leaves range, then cleared.
   */
  public static BotBase savedTask;
  static {
    initStrings();
  }

  /**
   * Sets zone and map from OptionsForm; tick reads those same OptionsForm values directly.
   */
  public void resetTarget() {
    super.resetState();
    targetIndex = OptionsForm.startBombs;
    skillIndex = OptionsForm.startSpeed;
  }

  private static void initStrings() {
    chatMessage = decodeString(new byte[] {});
    title = decodeString(new byte[] {});
  }

  // Decodes an embedded string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] encoded) {
    int length = encoded.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = new byte[] {};
    for (int index = 0; index < length; index++) {
      decoded[index] = (byte) (((encoded[index] & 0xFF) ^ ((index * 13) & 0xFF) ^ (key[(index * 7 + 3) & 0xF] & 0xFF)) - (key[index & 0xF] & 0xFF) & 0xFF);
    }
    int checksum = 0;
    for (int pos = 0; pos < length; pos++) {
      checksum = (checksum * 31 + (decoded[pos] & 0xFF)) & 0xFFFF;
    }
    if (checksum != (((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF))) {
      return "";
    }
    try {
      return new String(decoded, 0, length, "UTF-8");
    } catch (Exception ex) {
      return "";
    }
  }

  @Override
  protected void tick() {
    // Percent of the level's table value, using expLoss when exp is not positive: exp 120 against
    // 1000 gives 12.
    long ratio = ((Player.getInstance().exp > 0L ? Player.getInstance().exp : Player.getInstance().expLoss) * 100L)
        / GameState.expTable[Player.getInstance().level];
    // With exp at or below 0 the second test always holds, so only positive exp is limited to at
    // most 15 percent.
    boolean expInRange = Player.getInstance().exp > 0L && Math.abs(ratio) <= 15L || Player.getInstance().exp <= 0L && Math.abs(ratio) >= 0L;
    if (expInRange) {
      if (Player.getInstance().load <= 10 && !fleeing) {
        if (isDead(Player.getInstance())) {
          processWaitState(true);
          return;
        }
        if (AnimClock.mapId == OptionsForm.startSpeed && AnimClock.zoneId == OptionsForm.startLives) {
          if (Player.getInstance().x == OptionsForm.maxCount && Player.getInstance().y == OptionsForm.maxScore) {
            if (System.currentTimeMillis() - lastSendTime >= 300L) {
              SyncVector nearby = new SyncVector();
              for (int index = 0; index < GameState.nearby.size(); index++) {
                Player candidate;
                // Accepts living units within 50 on both axes while the list holds no more than
                // primarySpell.currentX entries. Each accepted unit triggers a send of the list so
                // far, so one pass can send several requests.
                if ((candidate = (Player) GameState.nearby.elementAt(index)).hp > 0
                    && Math.abs(Player.getInstance().x - candidate.x) <= 50
                    && Math.abs(Player.getInstance().y - candidate.y) <= 50 && nearby.size() <= primarySpell.currentX) {
                  nearby.addElement(candidate);
                  if (candidate.hp > 0 && Math.abs(Player.getInstance().x - candidate.x) <= 50
                      && Math.abs(Player.getInstance().y - candidate.y) <= 50) {
                    ServerRequests.getInstance().sendItemsWithMode(new SyncVector(), nearby, 2);
                    lastSendTime = System.currentTimeMillis();
                  }
                }
              }
            }
            SessionManager.sleepMillis(100L);
            return;
          }
          // Off the spot: sends byte 3, then moves to the stored coordinates, or stores the
          // current position as the spot if they are unset.
          ServerRequests.getInstance().sendByteF(3);
          if (OptionsForm.maxCount != -1 && OptionsForm.maxScore != -1) {
            Player.moveTo(OptionsForm.maxCount, OptionsForm.maxScore);
          } else {
            OptionsForm.maxCount = Player.getInstance().x;
            OptionsForm.maxScore = Player.getInstance().y;
          }
          SessionManager.sleepMillis(500L);
          return;
        }
        onCommand(OptionsForm.startSpeed, OptionsForm.startLives, -1, -1);
        return;
      }
      // once over the limit, keep heading back until the level drops to 6 or below
      fleeing = Player.getInstance().load > 6;
      if (isDead(Player.getInstance())) {
        processWaitState(true);
        return;
      }
      // The restock route uses zone startBombs, while camping uses zone startLives.
      if (AnimClock.mapId == OptionsForm.startSpeed && AnimClock.zoneId == OptionsForm.startBombs) {
        if (Player.getInstance().x == OptionsForm.maxCount && Player.getInstance().y == OptionsForm.maxScore) {
          AutoPlayer.restock();
          return;
        }
        ServerRequests.getInstance().sendByteF(3);
        if (OptionsForm.maxCount != -1 && OptionsForm.maxScore != -1) {
          Player.moveTo(OptionsForm.maxCount, OptionsForm.maxScore);
        } else {
          OptionsForm.maxCount = Player.getInstance().x;
          OptionsForm.maxScore = Player.getInstance().y;
        }
        SessionManager.sleepMillis(500L);
        return;
      }
      onCommand(OptionsForm.startSpeed, OptionsForm.startBombs, -1, -1);
      return;
    }
    // Experience out of range ends the camping.
    ServerRequests.getInstance().sendByteF(0);
    AutoPlayer.showMessage(chatMessage);
    if (savedTask != null) {
      AutoPlayer.currentTask = savedTask;
      savedTask = null;
      return;
    }
    AutoPlayer.exitSubScreen();
  }

  @Override
  public String toString() {
    return title;
  }
}

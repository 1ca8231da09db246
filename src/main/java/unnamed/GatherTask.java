/*
 * Drives a record-based task each tick. Without a record, on a safe map it opens panel 25 and
 * reads record 1, taking the attack level from cols and the map from rows; on any other map it
 * travels to map 1. Once a map is known it revives if dead, travels to the map and zone, ends when
 * the record's col reaches row, and otherwise fights at the level and uses potions by threshold.
 * onStart and initTarget load the record directly.
 */
package unnamed;

public final class GatherTask extends BotBase {
  /**
   * Copied from node.cols and passed to chooseAttack.
   */
  private int targetLevel;
  /**
   * Stays null until record 1 is loaded; tick keeps requesting it while null.
   */
  private ItemRecord node;
  private static String label;
  private static String message;
  static {
    initStrings();
  }

  @Override
  public final void tick() {
    if (node == null) {
      if (AnimClock.isSafeMap(AnimClock.mapId)) {
        GameState.openPanel(25, 2, 0);
        SessionManager.waitOnMonitor(2000L);
        if ((node = Player.getRecord(1)) == null) {
          AutoPlayer.exitSubScreen();
          return;
        }
        targetLevel = node.cols;
        skillIndex = node.rows;
        // Keeps the current zone only when already on the record's map and the zone id is a
        // multiple of 5: zone 15 is kept, zone 12 is not.
        if (AnimClock.mapId == node.rows && AnimClock.zoneId % 5 == 0) {
          targetIndex = AnimClock.zoneId;
        }
        // Returns after loading, so acting starts on the next tick.
        return;
      } else {
        onCommand(1, -2, -1, -1);
      }
    }
    if (skillIndex >= 0) {
      if (isDead(Player.getInstance())) {
        if (Player.autoRevive) {
          processWaitState(true);
        }
      } else if (AnimClock.mapId != skillIndex || AnimClock.zoneId != targetIndex) {
        onCommand(skillIndex, targetIndex, lastX, lastY);
      } else if (node != null && node.col >= node.row) {
        AutoPlayer.showMessage(message);
        AutoPlayer.exitSubScreen();
      } else {
        chooseAttack(targetLevel, 8);
        if (Player.getInstance().mp < (Player.getInstance().maxMp * Player.mpThreshold) / 100) {
          Player.getInstance().usePotion(17);
        }
        // The hp potion is skipped while any entry of type 21 has at least 2 seconds left, counted
        // as delaySeconds - (now - posX): a delay of 10 started 7 seconds ago leaves 3, so no
        // potion is used.
        if (Player.getInstance().hp < (Player.getInstance().maxHp * Player.hpThreshold) / 100) {
          int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
          boolean sufficientAmmoItem = false;
          for (int index = 0; index < Player.getInstance().entries.size(); index++) {
            SpawnEntry entry;
            if ((entry = (SpawnEntry) Player.getInstance().entries.elementAt(index)).template.typeId == 21
                && entry.delaySeconds - (nowSeconds - entry.posX) >= 2) {
              sufficientAmmoItem = true;
              break;
            }
          }
          if (!sufficientAmmoItem) {
            Player.getInstance().usePotion(16);
          }
        }
      }
    } else {
      // A negative skillIndex ends the task.
      AutoPlayer.exitSubScreen();
    }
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
  public void onStart() {
    // The record is loaded before the parent's onStart runs.
    node = Player.getRecord(1);
    super.onStart();
  }

  /**
   * Falls back to zone 5 when there is no record or the zone test fails; with no record,
   * targetLevel and skillIndex keep their old values.
   */
  public final void initTarget() {
    super.resetState();
    node = Player.getRecord(1);
    if (node != null) {
      targetLevel = node.cols;
      skillIndex = node.rows;
      if (AnimClock.mapId == node.rows && AnimClock.zoneId % 5 == 0) {
        targetIndex = AnimClock.zoneId;
        return;
      }
    }
    targetIndex = 5;
  }

  @Override
  public final String toString() {
    return label;
  }

  private static void initStrings() {
    message = decodeString(new byte[] {});
    label = decodeString(new byte[] {});
  }
}

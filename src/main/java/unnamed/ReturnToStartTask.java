/*
 * Holds the character at a remembered map and zone. rememberPosition stores the current map in
 * skillIndex and the zone in targetIndex. Each tick then revives when dead with autoRevive set,
 * travels back when displaced, and otherwise runs combatTick.
 */
package unnamed;

public class ReturnToStartTask extends BotBase {
  private static String labelZero;
  private static String labelOne;
  private static String prefix;
  static {
    initStrings();
  }

  @Override
  protected void tick() {
    if (isDead(Player.getInstance())) {
      if (Player.autoRevive) {
        processWaitState(true);
      }
    } else if (AnimClock.mapId != skillIndex || AnimClock.zoneId != targetIndex) {
      // The last position is passed along with the map and zone.
      onCommand(skillIndex, targetIndex, lastX, lastY);
    } else {
      combatTick();
    }
  }

  @Override
  public String toString() {
    // A savedCIndex of 0 selects labelZero; any other value selects labelOne.
    String suffix = SettingsForm7.savedCIndex == 0 ? labelZero : labelOne;
    return new StringBuilder(prefix).append(suffix).append(")").toString();
  }

  private static void initStrings() {
    labelZero = decodeString(new byte[] {});
    labelOne = decodeString(new byte[] {});
    prefix = decodeString(new byte[] {});
  }

  public void rememberPosition() {
    // resetState runs before the assignments, so whatever it sets for these two fields is replaced
    // by the current position.
    resetState();
    skillIndex = AnimClock.mapId;
    targetIndex = AnimClock.zoneId;
  }

  // Decodes an embedded string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] encoded) {
    int length = encoded.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = new byte[] {};
    for (int index = 0; index < length; index++) {
      // Same byte transform and trailing 16-bit big-endian checksum as the other decoders.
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

}

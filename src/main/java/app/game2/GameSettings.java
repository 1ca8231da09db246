/*
 * Keeps the game's user preferences and pending-action state in static fields, and stores a subset
 * of them as one semicolon-joined string in record storage. saveSettings writes nine fields in a
 * fixed order and loadSettings reads them back in that same order, so the two must change
 * together. Id lists are held as comma-separated strings and turned into int arrays on demand by
 * parseIntList. The storage key and the text compared for true are set in the static initializer
 * before any method can run.
 */
package app.game2;

public class GameSettings {
  private static String storageKey;
  private static String trueValue;
  public static volatile int loginState = 0;
  public static volatile int lastSelectedIndex = -1;
  public static String userName = "";
  public static String favoriteIds = "";
  public static boolean musicEnabled = false;
  public static boolean soundEnabled = false;
  public static String recentIds = "";
  public static int scrollOffset = 0;
  public static int fontSize = 22;
  public static String selectedFilterText = "";
  public static int viewMode = 1;
  public static int dirtyMarker = -1;
  public static int selectedCount = 0;
  public static volatile Task currentSession = null;
  public static volatile int pendingAction = -1;
  public static volatile int pendingStep = 0;
  public static volatile int pendingCount = 0;
  public static volatile long lastUpdateTime = 0;
  public static volatile int loadState = 0;

  public static void loadSettings() {
    // A null or empty record leaves every field at its current value, so the defaults declared
    // above hold on a first run.
    String data = RMS.load(storageKey);
    if (data == null || data.length() == 0) return;
    try {
      String[] parts = AutoPlayer.splitString(data, ";");
      int index = 0;
      // Each field is read only if the split produced enough parts, so a record with fewer fields
      // still loads its leading ones. index is post-incremented in the test so the next check
      // looks at part 1.
      if (parts.length > index++) soundEnabled = parts[0].equals(trueValue);
      if (parts.length > index) userName = parts[index++];
      if (parts.length > index) favoriteIds = parts[index++];
      if (parts.length > index) recentIds = parts[index++];
      if (parts.length > index) musicEnabled = parts[index++].equals(trueValue);
      // A non-numeric part throws NumberFormatException, which is caught below. Fields read before
      // it keep their new values and fields after it keep their old ones.
      if (parts.length > index) scrollOffset = Integer.parseInt(parts[index++]);
      if (parts.length > index) selectedCount = Integer.parseInt(parts[index++]);
      if (parts.length > index) fontSize = Integer.parseInt(parts[index++]);
      if (parts.length > index) viewMode = Integer.parseInt(parts[index]);
    } catch (Exception ex) {
      return;
    }
  }

  /**
   * Returns pending state to its idle values: action -1, step 0 and count 0.
   */
  public static void resetPending() {
    pendingAction = -1;
    pendingStep = 0;
    pendingCount = 0;
  }

  public static int[] parseIntList(String text) {
    // Null, empty or blank text gives an empty array, never null.
    if (text == null || text.trim().length() == 0) return new int[0];
    String[] parts = AutoPlayer.splitString(text, ",");
    int[] result = new int[parts.length];
    int count = 0;
    for (int i = 0; i < parts.length; i++) {
      String value = parts[i].trim();
      // Blank entries are skipped without taking a slot. For "3,,7" the parts are "3", "" and "7",
      // count ends at 2, and the result is {3,7}.
      if (value.length() == 0) continue;
      try {
        result[count++] = Integer.parseInt(value);
      } catch (Exception ex) {
      }
    }
    // When every part produced a value, the array is returned as is; otherwise the filled prefix
    // is copied into an array of exactly count elements.
    if (count == parts.length) return result;
    int[] trimmed = new int[count];
    System.arraycopy(result, 0, trimmed, 0, count);
    return trimmed;
  }

  public static int[] loadRecentIds() {
    return parseIntList(recentIds);
  }

  public static int[] loadFavoriteIds() {
    return parseIntList(favoriteIds);
  }

  /**
   * Writes the fields in the order loadSettings reads them, with ';' between them. Null strings
   * are written as empty so they still occupy their slot.
   */
  public static void saveSettings() {
    StringBuilder sb = new StringBuilder();
    sb.append(soundEnabled).append(';');
    sb.append(userName == null ? "" : userName).append(';');
    sb.append(favoriteIds == null ? "" : favoriteIds).append(';');
    sb.append(recentIds == null ? "" : recentIds).append(';');
    sb.append(musicEnabled).append(';');
    sb.append(scrollOffset).append(';');
    sb.append(selectedCount).append(';');
    sb.append(fontSize).append(';');
    sb.append(viewMode);
    RMS.save(storageKey, sb.toString());
    // dirtyMarker goes back to its initial -1 after each save.
    dirtyMarker = -1;
  }

  // Decodes an obfuscated string; the last two bytes hold a checksum, "" on mismatch.
  private static String decodeString(byte[] data) {
    int length = data.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = {};
    for (int i = 0; i < length; i++) {
      decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
    }
    int checksum = 0;
    for (int i = 0; i < length; i++) {
      checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
    }
    if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) return "";
    try {
      return new String(decoded, 0, length, "UTF-8");
    } catch (Exception ex) {
      return "";
    }
  }

  private static void initStrings() {
    storageKey = decodeString(new byte[] {});
    trueValue = decodeString(new byte[] {});
  }

  static {
    // Runs when the class is first loaded, so storageKey and trueValue are set before loadSettings
    // or saveSettings read them.
    initStrings();
  }
}

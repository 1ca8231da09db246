/*
 * Keeps user settings in static fields and stores them as one semicolon-separated string in the
 * record store, under a key produced by decodeText. loadSettings reads the fields back in the
 * order saveSettings writes them, stopping wherever the stored string runs out. parseIds turns the
 * comma-separated id fields into int arrays. A separate group of volatile fields holds pending
 * state, part of which resetPending clears.
 */
package unnamed;

public class GameSettings {
    public static String playerName = "";
    public static String primaryIds = "";
    public static String secondaryIds = "";
    public static boolean vibrate = false;
    public static int musicLevel = 0;
    public static int soundLevel = 0;
    public static int difficulty = 22;
    public static int formatVersion = 1;
    public static int lastSaveSlot = -1;

    /**
     * Declared volatile so that a write on one thread is seen by reads on other threads.
     */
    public static volatile int pendingState = -1;
    public static volatile int lastCode = 0;
    public static volatile long lastTime = 0L;
    public static volatile int pendingIndex = 0;
    public static volatile BotBase currentScreen = null;
    public static volatile int pendingValue = -1;
    public static volatile int pendingCount = 0;
    public static volatile int pendingAction = 0;

    private static String recordKey;
    private static String trueText;

    static {
        initStrings();
    }

    /**
     * Clears only the value, count and action. pendingState, pendingIndex, lastCode, lastTime and
     * currentScreen keep their values.
     */
    public static void resetPending() {
        pendingValue = -1;
        pendingCount = 0;
        pendingAction = 0;
    }

    /**
     * Null or blank text gives an empty array. For example, if the split yields "3", " x", "" and
     * "7", then "3" and "7" parse, " x" fails and "" is skipped, so count is 2 and [3, 7] is
     * returned. The copy is skipped when every part parsed.
     */
    public static int[] parseIds(String text) {
        if (text != null && text.trim().length() != 0) {
            String[] parts;
            int[] ids = new int[(parts = AutoPlayer.split(text, ",")).length];
            int count = 0;

            for(int i = 0; i < parts.length; ++i) {
                String part;
                // Blank parts and parts that fail to parse do not advance count, so the parsed ids
                // stay packed at the front of the array.
                if ((part = parts[i].trim()).length() != 0) {
                    try {
                        ids[count++] = Integer.parseInt(part);
                    } catch (Exception e) {
                    }
                }
            }

            if (count == parts.length) {
                return ids;
            } else {
                int[] trimmed = new int[count];
                System.arraycopy(ids, 0, trimmed, 0, count);
                return trimmed;
            }
        } else {
            return new int[0];
        }
    }

    /**
     * The field order is: loaded, name, primary ids, secondary ids, vibrate, music, sound,
     * difficulty, format version. No escaping is done, so the text fields must not contain ';', or
     * every later field shifts by one on load. lastSaveSlot is reset to -1 only after the string
     * is handed to the store.
     */
    public static void saveSettings() {
        StringBuilder builder;
        (builder = new StringBuilder()).append(loaded).append(';');
        builder.append(playerName == null ? "" : playerName).append(';');
        builder.append(primaryIds == null ? "" : primaryIds).append(';');
        builder.append(secondaryIds == null ? "" : secondaryIds).append(';');
        builder.append(vibrate).append(';');
        builder.append(musicLevel).append(';');
        builder.append(soundLevel).append(';');
        builder.append(difficulty).append(';');
        builder.append(formatVersion);
        RMS.saveString(recordKey, builder.toString());
        lastSaveSlot = -1;
    }

    public static int[] parsePrimaryIds() {
        return parseIds(primaryIds);
    }

    private static void initStrings() {
        recordKey = decodeText(new byte[]{});
        trueText = decodeText(new byte[]{});
    }

    public static int[] parseSecondaryIds() {
        return parseIds(secondaryIds);
    }

    /**
     * A missing or empty record leaves every field unchanged. A shorter record updates only its
     * leading fields. A non-numeric number field throws, and the exception is caught, so fields
     * read before it stay applied and the later ones keep their old values.
     */
    public static void loadSettings() {
        String data;
        if ((data = RMS.loadString(recordKey)) != null && data.length() != 0) {
            try {
                int index = 0;
                String[] parts = AutoPlayer.split(data, ";");
                // index is post-incremented here, so this test is parts.length > 0 and the
                // following reads start at position 1.
                if (parts.length > index++) {
                    loaded = parts[0].equals(trueText);
                }

                if (parts.length > index) {
                    playerName = parts[index++];
                }

                if (parts.length > index) {
                    primaryIds = parts[index++];
                }

                if (parts.length > index) {
                    secondaryIds = parts[index++];
                }

                if (parts.length > index) {
                    vibrate = parts[index++].equals(trueText);
                }

                if (parts.length > index) {
                    musicLevel = Integer.parseInt(parts[index++]);
                }

                if (parts.length > index) {
                    soundLevel = Integer.parseInt(parts[index++]);
                }

                if (parts.length > index) {
                    difficulty = Integer.parseInt(parts[index++]);
                }

                if (parts.length > index) {
                    formatVersion = Integer.parseInt(parts[index]);
                }
            } catch (Exception e) {
            }
        }
    }

    private static String decodeText(byte[] encoded) {
        int n = encoded.length - 2;
        byte[] keystream = new byte[n];
        byte[] k = {};
        for (int i = 0; i < n; i++) {
            int idx = (i * 13) & 0xFF;
            int x = encoded[i] & 0xFF;
            keystream[i] = (byte) (((x ^ idx ^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF)) & 0xFF);
        }
        int s = 0;
        for (int j = 0; j < n; j++) {
            s = (s * 31 + (keystream[j] & 0xFF)) & 0xFFFF;
        }
        // last two bytes carry a checksum of the decoded text
        int tag = ((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF);
        if (tag != s) return "";
        try {
            return new String(keystream, 0, n, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }
    /**
     * Written as the first field of the saved string, and set from that field on load.
     */
    private static boolean loaded = false;
}

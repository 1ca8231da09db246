/*
 * Keeps game settings and pending-action state in static fields. The static block first decodes
 * the record key and the text used as the true marker, then sets the defaults. save joins nine
 * fields with ';' and writes them under that key, and load reads them back in the same order.
 * parseInts turns the comma-separated id lists into arrays.
 */
package app.game;

public class GameSettings {
    public static String playerName;
    public static String selectedIds;
    public static int bestScore;
    public static int difficulty;
    public static boolean soundEnabled;
    /**
     * The volatile fields make writes by one thread visible to others without locking.
     */
    public static volatile int pendingAction;
    public static volatile int pendingStep;
    public static volatile int pendingArg;
    public static int lastLevel;
    public static int saveSlot;
    public static volatile int queuedState;
    public static boolean tutorialDone;
    public static volatile int phase;
    public static String savedIds;
    public static volatile long lastTick;
    public static volatile int pendingSound;
    public static int saveVersion;
    public static volatile AutoPlayer2 currentScene;

    static {
        initStrings();
        tutorialDone = false;
        playerName = "";
        selectedIds = "";
        savedIds = "";
        soundEnabled = false;
        bestScore = 0;
        lastLevel = 0;
        difficulty = 22;
        saveVersion = 1;
        saveSlot = -1;
        queuedState = -1;
        phase = 0;
        lastTick = 0L;
        pendingSound = 0;
        currentScene = null;
        pendingAction = -1;
        pendingStep = 0;
        pendingArg = 0;
    }

    private static String trueText;

    /**
     * Restores the same three values that the static block gives as defaults.
     */
    public static void resetPending()
    {
        pendingAction = -1;
        pendingStep = 0;
        pendingArg = 0;
    }

    private static String saveKey;

    private static String decryptString(byte[] input) {
        int len = input.length - 2;
        byte[] key = new byte[] {};
        if (input.length < 2 || key.length == 0) return "";
        byte[] buf = new byte[len];
        // Uses the same unmasking and 16-bit checksum as the other decryptString copies; input
        // shorter than two bytes, a checksum mismatch or a decode error gives "".
        for (int idx = 0; idx < len; idx++) {
            buf[idx] = (byte) ((((input[idx] & 0xFF) ^ ((idx * 13) & 0xFF) ^ (key[(idx * 7 + 3) & 0x0F] & 0xFF)) - (key[idx & 0x0F] & 0xFF)) & 0xFF);
        }
        int hash = 0;
        for (int pos = 0; pos < len; pos++) {
            hash = (hash * 31 + (buf[pos] & 0xFF)) & 0xFFFF;
        }
        int expected = ((input[len] & 0xFF) << 8) | (input[len + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        saveKey = decryptString(new byte[] {});
        trueText = decryptString(new byte[] {});
    }

    public static int[] parseInts(String csv) {
        if (csv == null || csv.trim().length() == 0) {
            return new int[0];
        }

        // Sizes the result by the raw part count and shrinks it only when parts were skipped.
        String[] parts = AutoPlayer.split(csv, ",");
        int[] result = new int[parts.length];
        int j = 0;

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // An empty part is skipped without advancing j, so "3,,7" ends with j = 2 and is
            // compacted to [3, 7].
            if (part.length() == 0) {
                continue;
            }

            try {
                // The index j++ is evaluated before parseInt runs, so a part that fails still
                // takes a slot: "3,x,7" gives [3, 0, 7].
                result[j++] = Integer.parseInt(part);
            } catch (Exception e) {
            }
        }

        if (j == result.length) {
            return result;
        }

        int[] compact = new int[j];
        System.arraycopy(result, 0, compact, 0, j);
        return compact;
    }

    public static void save()
    {
        StringBuilder sb = new StringBuilder();
        // Booleans are appended as their Java text, and a field that contains ';' would shift
        // every later field when it is loaded.
        sb.append(tutorialDone).append(';');
        sb.append(playerName != null ? playerName : "").append(';');
        sb.append(selectedIds != null ? selectedIds : "").append(';');
        sb.append(savedIds != null ? savedIds : "").append(';');
        sb.append(soundEnabled).append(';');
        sb.append(bestScore).append(';');
        sb.append(lastLevel).append(';');
        sb.append(difficulty).append(';');
        sb.append(saveVersion);
        RMS.write(saveKey, sb.toString());
        // Clears the slot marker once the record has been written.
        saveSlot = -1;
    }

    public static int[] getSelectedIds()
    {
        return parseInts(selectedIds);
    }

    public static int[] getSavedIds()
    {
        return parseInts(savedIds);
    }

    public static void load()
    {
        String value = RMS.read(saveKey);
        // If there is no stored record, every field keeps its current value.
        if (value == null || value.length() == 0) {
            return;
        }

        try {
            String[] parts = AutoPlayer.split(value, ";");
            int idx = 0;
            if (parts.length > idx) {
                // A flag is true only if its text equals trueText exactly.
                tutorialDone = parts[idx++].equals(trueText);
            }
            if (parts.length > idx) {
                playerName = parts[idx++];
            }
            if (parts.length > idx) {
                selectedIds = parts[idx++];
            }
            if (parts.length > idx) {
                savedIds = parts[idx++];
            }
            if (parts.length > idx) {
                soundEnabled = parts[idx++].equals(trueText);
            }
            if (parts.length > idx) {
                // A parse failure jumps to the catch: fields read before it keep their new values,
                // and the later fields keep their old ones.
                bestScore = Integer.parseInt(parts[idx++]);
            }
            if (parts.length > idx) {
                lastLevel = Integer.parseInt(parts[idx++]);
            }
            if (parts.length > idx) {
                difficulty = Integer.parseInt(parts[idx++]);
            }
            if (parts.length > idx) {
                saveVersion = Integer.parseInt(parts[idx]);
            }
        } catch (Exception e) {
        }
    }
}

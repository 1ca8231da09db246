package app.game;

/**
 * MoveTask works on the map and zone recorded by savePosition.
 */
public class MoveTask extends AutoPlayer2 {
    private static String suffixZero;
    private static String suffixOther;
    private static String labelPrefix;

    static {
        initStrings();
    }

    @Override
    protected void runStrategy() {
        if (isIgnored(Player.getInstance())) {
            if (Player.lootEnabled) {
                collectLoot(true);
                return;
            }
        } else {
            if (GameState.mapId == targetSlot && GameState.zoneId == currentSlot) {
                tickCombat();
                return;
            }
            onClick(targetSlot, currentSlot, lastX, lastY);
        }
    }


    @Override
    public String toString() {
        String suffix = SettingsForm5.soundIndex == 0 ? suffixZero : suffixOther;

        return new StringBuilder(labelPrefix).append(suffix).append(")").toString();
    }

    private static void initStrings() {
        suffixZero = decodeString(new byte[]{});
        suffixOther = decodeString(new byte[]{});
        labelPrefix = decodeString(new byte[]{});
    }

    /**
     * Records the current map and zone as the working position.
     */
    public void savePosition() {
        start();
        targetSlot = GameState.mapId;
        currentSlot = GameState.zoneId;
    }

    /**
     * Decodes an obfuscated string from a byte array.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] out = new byte[len];
        for (int k = 0; k < len; k++) {
            out[k] = (byte) (((data[k] & 0xff) ^ ((k * 13) & 0xff) ^ (key[((k * 7 + 3) & 0xf)] & 0xff)) - (key[(k & 0xf)] & 0xff) & 0xff);
        }
        int h = 0;
        for (int m = 0; m < len; m++) {
            h = (h * 31 + (out[m] & 0xff)) & 0xFFFF;
        }
        if (h != (((data[len] & 0xff) << 8) | (data[len + 1] & 0xff))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

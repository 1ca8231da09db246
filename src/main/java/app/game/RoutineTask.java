package app.game;

public class RoutineTask extends AutoPlayer2 {
    private static String labelPrefix;
    private static String labelModeOne;
    private static String labelOtherMode;
    public int mode;

    public void setMode(int mode) {
        super.reset();
        this.targetSlot = GameState.currentMap;
        this.currentSlot = GameState.currentZone;
        this.mode = mode;
    }
    
    @Override
    protected void runStrategy() {
        if (AutoPlayer2.isIgnored(Player.getInstance())) {
            AutoPlayer2.collectLoot(true);
        } else {
            if (Player.autoTravel && (GameState.currentMap != this.targetSlot || GameState.currentZone != this.currentSlot)) {
                this.onClick(this.targetSlot, this.currentSlot, -1, -1);
            } else {
                this.handleTarget(this.mode);
            }

        }
    }

    @Override
    public String toString() {
        return (new StringBuilder(labelPrefix)).append(this.mode == 1 ? labelModeOne : labelOtherMode).append(")").toString();
    }

    private static void initStrings() {
        byte[] encoded = new byte[]{-77, 56, 67, -14, 0, -92, -40, -91, 38, 46, 40, 54, 46, 4, 126, -90, 3, 46, -38, 36, 40, 117, -43};
        labelPrefix = decodeString(encoded);
        labelModeOne = decodeString(new byte[]{});
        labelOtherMode = decodeString(new byte[]{});
    }

    static {
        initStrings();
    }
    // Returns "" when the trailing checksum does not match the decoded bytes.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] decoded = new byte[length];

        int n;
        for (n = 0; n < length; ++n) {
            int value = (encoded[n] & 255 ^ n * 13 & 255 ^ key[n * 7 + 3 & 15] & 255) - (key[n & 15] & 255) & 255;
            decoded[n] = (byte) value;
        }

        n = 0;

        int hash;
        for (int m = 0; m < length; ++m) {
            hash = n * 31 + (decoded[m] & 255) & '\uffff';
            n = hash;
        }

        hash = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
        if (n != hash) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}

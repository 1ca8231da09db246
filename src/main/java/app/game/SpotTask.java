package app.game;

public class SpotTask extends AutoPlayer2 {
    private static String label;
    @Override
    protected void runStrategy() {
        if (AutoPlayer2.isIgnored(Player.getInstance())) {
            AutoPlayer2.collectLoot(true);
        } else if (GameState.currentMap == this.targetSlot && GameState.currentZone == this.currentSlot) {
            if (Player.getInstance().posX == HitStats.coinCount && Player.getInstance().posY == HitStats.maxScore) {
                AutoPlayer.refreshRemoteSlots();
            } else {
                if (HitStats.coinCount != -1 && HitStats.maxScore != -1) {
                    Player.moveTo(HitStats.coinCount, HitStats.maxScore);
                } else {
                    HitStats.coinCount = Player.getInstance().posX;
                    HitStats.maxScore = Player.getInstance().posY;
                }
                StateManager.sleepMillis(500L);
            }
        } else {
            this.onClick(this.targetSlot, this.currentSlot, -1, -1);
        }
    }

    @Override
    public String toString() {
        return label;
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
    
    public void saveSpot() {
        super.reset();
        this.targetSlot = HitStats.lives;
        this.currentSlot = HitStats.playerSpeed;
        this.lastX = HitStats.coinCount;
        this.lastY = HitStats.maxScore;
    }

    private static void initStrings() {
        byte[] encoded = new byte[]{};
        label = decodeString(encoded);
    }

    static {
        initStrings();
    }
}

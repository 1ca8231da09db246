package app.game;

public class ItemPickupTask extends AutoPlayer2 {
    private static String label;
    private int itemId;

    public ItemPickupTask(int itemId) {
        super.reset();
        this.itemId = itemId;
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

    @Override
    public String toString() {
        return label;
    }

    private static void initStrings() {
        byte[] encoded = new byte[]{-97, 121, 108, -93, -120, 87, -30, -29, -64, -83, -15, 0, -9};
        label = decodeString(encoded);
    }

    static {
        initStrings();
    }

    @Override
    protected void runStrategy() {
        if (isIgnored(Player.getInstance())) {
            collectLoot(false);
        } else {
            if (World.findEntity(5) != null && (Math.abs(World.findEntity(5).posX - Player.getInstance().posX) > 22 || Math.abs(World.findEntity(5).posY - Player.getInstance().posY) > 22)) {
                Player.moveTo(World.findEntity(5).posX, World.findEntity(5).posY);
            }

            World.getGameScreen().showPanel(4);
            if (AutoPlayer.countEmptySlots() > 0) {
                for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                    Task itemSprite = Player.getInstance().inventory[i];
                    // -1 means every item in the inventory
                    if (this.itemId == -1) {
                        if (itemSprite != null) {
                            ServerRequests.getInstance().sendByteK(itemSprite.gainAmount);
                            StateManager.sleepMillis(10L);
                        }
                    } else if (itemSprite != null && itemSprite.type.id == this.itemId) {
                        ServerRequests.getInstance().sendByteK(itemSprite.gainAmount);
                        StateManager.sleepMillis(10L);
                    }
                }
            }

            StateManager.sleepMillis(1000L);
            AutoPlayer.currentScreen = null;
        }
    }
}

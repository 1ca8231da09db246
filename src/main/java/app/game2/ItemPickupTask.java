/*
 * Each tick moves the player next to NPC 5 and opens tab 4. When at least one slot is empty, it
 * sends one message per inventory item: every item when targetMapId is -1, otherwise only items
 * whose template typeId equals it. It then waits one second and clears the current screen.
 */
package app.game2;

public class ItemPickupTask extends Task {
    private static String label;
    private int targetMapId;

    static {
        initStrings();
    }

    public ItemPickupTask(int targetMapId) {
        // init runs before the field is assigned, so it cannot overwrite targetMapId.
        this.init();
        this.targetMapId = targetMapId;
    }

    private static void initStrings() {
        label = decodeString(new byte[]{});
    }

    // Decodes an embedded string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] data) {
        // The last two bytes are a big-endian 16-bit checksum, and the text is the bytes before
        // them.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] k = { };
        for (int index = 0; index < length; index++) {
            // Each byte is XORed with the low byte of index*13 and a key byte, then reduced by
            // another key byte, kept to 8 bits.
            decoded[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ k[index * 7 + 3 & 0xf] & 0xff) - (k[index & 0xf] & 0xff) & 0xff);
        }
        int hash = 0;
        for (int k2 = 0; k2 < length; k2++) {
            hash = hash * 31 + (decoded[k2] & 0xff) & 0xffff;
        }
        int expected = (data[length] & 0xff) << 8 | (data[length + 1] & 0xff);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    protected void tick() {
        if (this.isBlocked(Player.getInstance())) {
            this.handleBlocked(false);
            return;
        }
        // The player walks only when NPC 5 is present and more than 22 away on either axis.
        if (GameState.findNpc(5) != null && (Math.abs(GameState.findNpc(5).x - Player.getInstance().x) > 22 || Math.abs(GameState.findNpc(5).y - Player.getInstance().y) > 22)) {
            Player.walkTo(GameState.findNpc(5).x, GameState.findNpc(5).y);
        }
        GameState.getScreen().openTab(4);
        if (AutoPlayer.countEmptySlots() > 0) {
            for (int i = 0; i < Player.getInstance().items.length; i++) {
                Skill s = Player.getInstance().items[i];
                if (this.targetMapId == -1) {
                    if (s != null) {
                        // A 10 ms pause follows each message.
                        MessageSender.getInstance().sendByteCodeL(s.cost);
                        GameManager.sleepQuietly(10L);
                    }
                } else if (s != null && s.template.typeId == this.targetMapId) {
                    MessageSender.getInstance().sendByteCodeL(s.cost);
                    GameManager.sleepQuietly(10L);
                }
            }
        }
        GameManager.sleepQuietly(1000L);
        // The current screen is cleared after each pass.
        AutoPlayer.currentScreen = null;
    }
}

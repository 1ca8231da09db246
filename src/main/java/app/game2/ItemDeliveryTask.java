/*
 * Each call checks hp first, then whether item 267 or item 266 is held. With neither item it
 * selects entity 20 and sends a byte triple for it. Once 267 is held it sends a chat message and
 * clears the current screen.
 */
package app.game2;

/**
 * Task that repeats until item 267 is held, using item 266 near entity 20.
 */
public class ItemDeliveryTask extends Task {
    private static String taskName;
    private static String chatMessage;

    @Override
    protected void execute() {
        if (Player.getInstance().hp <= 0) {
            this.finish(true);
        } else {
            // findItemSlot returns -1 when the item is absent.
            if (Player.getInstance().findItemSlot(267) == -1) {
                if (Player.getInstance().findItemSlot(266) == -1) {
                    GameState.selectEntity(20, 0, 0);
                    MessageSender.getInstance().sendByteTriple(20, 0, 0);
                    // Waits a second so the request can be answered before the next check.
                    GameManager.sleepQuietly(1000L);
                } else {
                    // Stands 168 pixels below entity 20, then uses item 266 from its slot and
                    // waits 2.5 seconds before checking again.
                    Player.moveTo(GameState.getEntity(20).posX, GameState.getEntity(20).posY + 168);
                    GameManager.sleepQuietly(500L);
                    MessageSender.getInstance().sendByteCodeG(Player.getItem(266).slot);
                    GameManager.sleepQuietly(2500L);
                }
            } else {
                AutoPlayer.sendChat(chatMessage);
                AutoPlayer.currentScreen = null;
            }
        }
    }

    @Override
    public String toString() {
        return taskName;
    }

    /**
     * Same check-summed decoder as the other tasks: it unmasks all but the last two bytes and
     * returns empty text on a hash mismatch or decoding error.
     */
    private static String decodeString(byte[] data) {
        byte keyLength = 16;
        byte checksumLength = 2;
        int length = data.length - checksumLength;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for(int i = 0; i < length; ++i) {
            decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & keyLength - 1] & 255) - (key[i & keyLength - 1] & 255) & 255);
        }

        int hash = 0;

        for(int i = 0; i < length; ++i) {
            hash = hash * 31 + (decoded[i] & 255) & '\uffff';
        }

        int expected = ((data[length] & 255) << 8) + (data[length + 1] & 255);
        if(hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initStrings() {
        chatMessage = decodeString(new byte[]{});
        taskName = decodeString(new byte[]{});
    }

    public final void start() {
        super.prepare();
    }

    static {
        initStrings();
    }
}

package unnamed;

/**
 * Bot step that runs until item 267 is held, then sends its message and
 * clears the current screen. Waits while the player has no hit points.
 */
public class TutorialStep extends BotBase {
    private static String stepMessage;
    private static String stepName;

    static {
        initStrings();
    }

    @Override
    protected void tick() {
        if (Player.getInstance().hp <= 0) {
            processWaitState(true);
            return;
        }
        if (Player.getInstance().findSlot(267) == -1) {
            if (Player.getInstance().findSlot(266) == -1) {
                // Neither item 267 nor item 266 is held
                GameState.spawnAt(20, 0, 0);
                ServerRequests.getInstance().sendThreeBytes(20, 0, 0);
                SessionManager.sleepMillis(1000L);
                return;
            } else {
                // Item 266 is held: walk below object 20 and use it
                Player.walkTo(GameState.getObject(20).posX,
                        GameState.getObject(20).posY + 168);
                SessionManager.sleepMillis(500L);
                ServerRequests.getInstance().sendByteL(Player.findItem(266).itemId);
                SessionManager.sleepMillis(2500L);
            }
        } else {
            // Item 267 is held: send the message and stop
            AutoPlayer.sendChatMessage(stepMessage);
            AutoPlayer.currentScreen = null;
        }
    }

    @Override
    public String toString() {
        return stepName;
    }

    private static void initStrings() {
        stepMessage = decodeString(new byte[]{});
        stepName = decodeString(new byte[]{});
    }

    public final void restartStep() {
        super.resetState();
    }

    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        int i;
        for (i = 0; i < len; ++i) {
            out[i] = (byte) ((data[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 15] & 0xFF) - (key[i & 15] & 0xFF) & 255);
        }
        i = 0;

        int h;
        for (h = 0; h < len; ++h) {
            i = i * 31 + (out[h] & 0xFF) & 65535;
        }

        h = (data[len] & 0xFF) << 8 | data[len + 1] & 255;
        if (i != h) {
            return "";
        } else {
            try {
                return new String(out, 0, len, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        }
    }
}

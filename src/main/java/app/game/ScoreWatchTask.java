package app.game;

public class ScoreWatchTask extends AutoPlayer2 {
    private static String taskName;
    private static int bestScore;
    private static String displayName;
    private static boolean awaitingScore;

    static {
        initStrings();
    }

    @Override
    protected void runStrategy() {
        if (AutoPlayer2.canAct()) {
            collectLoot(true);
            return;
        }
        if (targetSlot == GameState.STATE_ACTIVE) {
            if (Player.getCounter(220) >= 150) {
                AutoPlayer.sendMessage(taskName);
                AutoPlayer.currentScreen = null;
                return;
            }
            if (Player.getInstance().posX != 365 || Player.getInstance().posY != 335) {
                Player.moveTo(365, 335);
                return;
            }
            if (awaitingScore) {
                ServerRequests.getInstance().sendByteL(Player.getItem(219).gainAmount);
                StateManager.sleepMillis(1000);
                awaitingScore = false;
            }
            // Counter went up: use the item again on the next pass
            if (Player.getCounter(220) > bestScore) {
                bestScore = Player.getCounter(220);
                awaitingScore = true;
            }
        } else {
            onClick(24, -1, -1, -1);
        }
    }

    public void run() {
        super.reset();
        targetSlot = 24;
        currentSlot = 0;
        bestScore = Player.getCounter(220);
        awaitingScore = true;
    }

    @Override
    public String toString() {
        return displayName;
    }

    private static String decodeString(byte[] src) {
        int len = src.length - 2;
        byte[] key = new byte[]{};
        if (src.length < 2 || key.length == 0) return "";
        byte[] buf = new byte[len];
        int i = 0;
        for (; i < len; i++) {
            int b = src[i] & 0xff;
            b ^= (i * 13) & 0xff;
            b ^= key[(i * 7 + 3) & 0x0f] & 0xff;
            buf[i] = (byte) ((b - (key[i & 0x0f] & 0xff)) & 0xff);
        }
        int chk2 = 0;
        for (i = 0; i < len; i++) {
            chk2 = (chk2 * 31 + (buf[i] & 0xff)) & 0xffff;
        }
        int stored = ((src[len] & 0xff) << 8) | (src[len + 1] & 0xff);
        if (chk2 == stored) {
            try {
                return new String(buf, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    private static void initStrings() {
        taskName = decodeString(new byte[]{});
        displayName = decodeString(new byte[]{});
    }
}

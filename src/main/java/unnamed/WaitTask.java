package unnamed;

/**
 * Controller that holds the current position and level. Once there and
 * connected, it runs a request/response exchange with the session and then
 * waits until the connection ends.
 */
public class WaitTask extends BotBase {

    /**
     * Label returned by {@link #toString()}.
     */
    private static String toStringValue;

    /** Construct a controller parked at the current position / level. */
    WaitTask() {
        super.resetState();
        skillIndex = AnimClock.currentPos;
        targetIndex = AnimClock.currentLevel;
    }

    /**
     * Per-tick body. Dead guard; otherwise return to the stored position or
     * run the session exchange.
     */
    @Override
    protected void tick() {
        if (isDead(Player.getInstance())) {
            processWaitState(false);
            return;
        }
        if (skillIndex != AnimClock.currentPos || targetIndex != AnimClock.currentLevel) {
            onCommand(skillIndex, targetIndex, -1, -1);
            return;
        }
        if (!GameState.connected)
            return;
        GameState.getSession().pendingCount = 0;
        GameState.items = new Message[12];
        ServerRequests.getInstance().sendUnitsWithId(0, GameState.items);
        GameState.getSession().requestState = 1;
        while (GameState.getSession().responseState != 1) {
            SessionManager.sleepMillis(100L);
            if (!GameState.connected)
                return;
        }
        long start;
        for (start = System.currentTimeMillis(); System.currentTimeMillis() - start < 5000L; ) {
            SessionManager.sleepMillis(100L);
            if (!GameState.connected)
                return;
        }
        ServerRequests.getInstance().sendRequestI();
        GameState.getSession().requestState = 2;
        while (GameState.connected)
            SessionManager.sleepMillis(100L);
    }

    @Override
    public String toString() {
        return toStringValue;
    }

    /** Decode a single obfuscated literal. */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int k = 0; k < len; k++)
            out[k] = (byte) (((data[k] & 0xFF) ^ k * 13 & 0xFF ^
                    key[k * 7 + 3 & 0xF] & 0xFF) - (key[k & 0xF] & 0xFF) & 0xFF);
        int hash = 0;
        for (int j = 0; j < len; j++)
            hash = hash * 31 + (out[j] & 0xFF) & 0xFFFF;
        if (hash != ((data[len] & 0xFF) << 8 | data[len + 1] & 0xFF))
            return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /** Populate decoded literals. */
    private static void initStrings() {
        toStringValue = decodeString(new byte[]{});
    }

    static {
        initStrings();
    }
}

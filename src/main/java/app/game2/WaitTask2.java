/*
 * Keeps a task at the map and level that were current when it was created, and runs a timed
 * request exchange there. Each step either sends the task back to that spot or, when it is there
 * and the world is online, runs the whole exchange inside that one call: request a unit list into
 * a fresh 12-slot buffer, wait for the session's response, pause five seconds, send a signal, then
 * block. Every wait loop polls at 100 ms and returns as soon as World.online turns false.
 */
package app.game2;

// task that stays on the map and level it was created on and runs a timed request exchange there
public class WaitTask2 extends Connection {
    private static String description;

    /**
     * Fixes the target from the live game position, so where the task is constructed decides where
     * it stays.
     */
    WaitTask2() {
        super.reset();
        targetMap = GameState2.currentMap;
        targetLevel = GameState2.currentLevel;
    }

    @Override
    protected void step() {
        // When checkPlayer reports true, unpause and do nothing more this step.
        if (checkPlayer(Player.getInstance())) {
            setPaused(false);
            return;
        }

        if (targetMap == GameState2.currentMap && targetLevel == GameState2.currentLevel) {
            if (World.online) {
                // Both map and level must match before the exchange starts; a mismatch on either
                // goes to the else branch.
                World.getSession().pendingMode = 0;
                World.unitBuffer = new Unit[12];

                MessageSender.getInstance().sendUnitList(0, World.unitBuffer);
                World.getSession().requestState = 1;
                // Waits with no time limit for responseState 1; only going offline ends the wait
                // early.
                while (World.getSession().responseState != 1) {
                    GameManager.sleepQuietly(100L);
                    if (!World.online) {
                        return;
                    }
                }

                // Fixed 5-second hold measured from the wall clock, ended early only by going
                // offline.
                long startTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - startTime < 5000L) {
                    GameManager.sleepQuietly(100L);
                    if (!World.online) {
                        return;
                    }
                }

                MessageSender.getInstance().sendSignal11();
                World.getSession().requestState = 2;
                // After requestState 2, this step does not return until the world goes offline.
                while (World.online) {
                    GameManager.sleepQuietly(100L);
                }
            }
        } else {
            // Off position: head back to the stored map and level.
            goTo(targetMap, targetLevel, -1, -1);
        }
    }

    @Override
    public String toString() {
        return description;
    }

    // decodes an encoded string constant; returns "" when the checksum does not match
    private static String decodeString(byte[] bytes) {
        // The final two bytes are a big-endian 16-bit checksum over the decoded bytes; a mismatch
        // yields "".
        int length = bytes.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            int mask = (i * 13) & 0xFF;
            int value = (bytes[i] & 0xFF) ^ mask ^ (key[(i * 7 + 3) & 15] & 0xFF);
            decoded[i] = (byte) ((value - (key[i & 15] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        int stored = ((bytes[length] & 0xFF) << 8) | (bytes[length + 1] & 0xFF);
        if (checksum != stored) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void initDescription() {
        description = decodeString(new byte[]{});
    }

    static {
        // Fills the text that toString returns.
        initDescription();
    }
}

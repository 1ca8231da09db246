/*
 * Drives one automated play routine as a three-phase state machine polled through runStrategy. The
 * phase is keyed on GameState.state and on the static warping and leaving flags, so every instance
 * shares it. While canAct holds, it only collects loot outside state 111. Phase one steers toward
 * the frameLimit/pollSpan screen, sends a one-time command and any pending intProp there, and
 * returns to town from states 111, 129 or 149. Entering state 110 starts phase two, which warps
 * onto player 0 and then repeats a request; state 111 starts phase three, which waits until state
 * 111 ends.
 */
package app.game;

public final class CombatTask extends AutoPlayer2 {

    private static String name;
    /**
     * Static, so the phase outlives any one instance and a new instance resumes it; warping alone
     * means phase two, and both flags mean phase three.
     */
    private static boolean warping;
    private static boolean leaving;
    public boolean paused;
    private boolean opened;
    public int intProp;
    /**
     * Time of the last warp or request in phase two; requests repeat no sooner than 2000 ms after
     * it.
     */
    private long lastHuntAction = 0L;
    /**
     * Set on entering phase two; phase two gives up 30000 ms after it, checked only while the
     * state is neither 110 nor 111.
     */
    private long leaveStart;

    static {
        initStrings();
        warping = false;
        leaving = false;
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        int n = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] result = new byte[n];
        int i = 0;
        while (i < n) {
            result[i] = (byte) ((data[i] & 0xFF ^ (i * 13) & 0xFF ^ key[((i * 7) + 3) & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF));
            i++;
        }
        int checksum = 0;
        i = 0;
        while (i < n) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
            i++;
        }
        if (checksum != ((data[n] & 0xFF) << 8 | data[n + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(result, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        name = decodeString(new byte[]{});
    }

    @Override
    protected final void runStrategy() {
        if (canAct()) {
            if (GameState.state != 111) {
                collectLoot(true);
                return;
            }
            if (SettingsForm2.optionEnabled) {
                if (paused) {
                    return;
                }
                return;
            }
        } else if (!warping && !leaving) {
            if (GameState.state == 110) {
                warping = true;
                leaving = false;
                leaveStart = System.currentTimeMillis();
                return;
            }
            if (GameState.state == SettingsForm2.frameLimit && GameState.subState == SettingsForm2.pollSpan) {
                // opened latches only when waitFiveSeconds reports success, so the command is
                // resent on later passes until then.
                if (!opened) {
                    World.sendCommand(5, 1, 0);
                    if (ThreadGate.waitFiveSeconds()) {
                        opened = true;
                        StateManager.sleepMillis(1000);
                    }
                }
                // Zero or less means nothing is pending; setting -1 after sending keeps the value
                // from going out twice.
                if (intProp > 0) {
                    ServerRequests.getInstance().sendIntS(intProp);
                    intProp = -1;
                }
                return;
            }
            if (GameState.state == 111 || GameState.state == 129 || GameState.state == 149) {
                StateManager.sleepMillis(1000);
                returnToTown();
                return;
            }
            onClick(SettingsForm2.frameLimit, SettingsForm2.pollSpan, -1, -1);
        } else if (warping && !leaving) {
            if (GameState.state == 111) {
                warping = true;
                leaving = true;
                return;
            }
            if (GameState.state == 110) {
                Player me = Player.getInstance();
                Player target = World.getPlayer(0);
                // Standing on player 0's exact tile counts as arrived; otherwise it warps there
                // and restamps the timer, so a request always waits at least 2000 ms after a warp.
                if (target != null && me.posX == target.posX && me.posY == target.posY) {
                    if (System.currentTimeMillis() - lastHuntAction >= 2000) {
                        ServerRequests.getInstance().sendShortStringB((short) 3, String.valueOf(SettingsForm2.intervalMs));
                        GameScreen.clearKeyHeld();
                        StateManager.sleepMillis(3000);
                        lastHuntAction = System.currentTimeMillis();
                    }
                    return;
                }
                if (target != null) {
                    Player.warpTo(target.posX, target.posY);
                }
                StateManager.sleepMillis(1000);
                lastHuntAction = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - leaveStart > 30000) {
                warping = false;
                leaving = false;
            }
        } else if (warping && leaving) {
            if (GameState.state != 111) {
                warping = false;
                leaving = false;
                StateManager.sleepMillis(1000);
            }
        }
    }

    @Override
    public final void reset() {
        super.reset();
        warping = false;
        leaving = false;
        intProp = -1;
        paused = false;
        opened = false;
    }

    @Override
    public final String toString() {
        return name;
    }
}

/*
 * Runs a fixed, scripted sequence for the current Player, one action per tick. tick checks for
 * completion and death, restarts the script when none is loaded or it has reached its last step,
 * and otherwise passes control to runStep. runStep picks one action from player.phase and the
 * script's stepIndex. Most actions either send a request through ServerRequests and then block on
 * TimedWaitGate.awaitSignal, or switch AnimClock.screen via onCommand first and act on a later
 * tick once that screen is showing. The three static strings are decoded once, when the class
 * loads.
 */
package unnamed;

public class ActionHandler extends BotBase {

    /**
     * Returned by toString, so this is the text shown wherever the handler is printed.
     */
    private static String displayName;
    /**
     * Sent as a chat message by tick once isFinished reports true.
     */
    private static String finishMessage;
    /**
     * Compared with the first entry of each frame row of MapUnit.types in phases 0 and 8; the
     * index of the first match becomes the frame passed to GameState.setState.
     */
    private static String frameName;

    static {
        // Runs once at class load, so all three strings are set before any instance's toString or
        // tick can read them.
        initStrings();
    }

    public ActionHandler() {
        super.resetState();
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Performs at most one action for the current phase and stepIndex, then returns. Advancing
     * stepIndex or phase is left to other code, and a phase/step pair with no branch does nothing.
     * futInv and resInv are the primary and secondary type bytes that tick read from GameState on
     * this tick.
     */
    public void runStep(Player player, int futInv, byte resInv) {
        String taskName;
        UnitType type;
        Message futRes;
        int i;
        switch (player.phase) {
            case 0:
                // resInv is used directly as an array index, so it must be non-negative and within
                // MapUnit.types.
                type = MapUnit.types[resInv];
                for (i = 0; i < type.frames.length; i++) {
                    taskName = type.frames[i][0];
                    if (taskName.equals(frameName)) {
                        // The loop stops at the first matching row, so the lowest matching frame
                        // index wins.
                        GameState.setState(resInv, i, 0);
                        TimedWaitGate.awaitSignal();
                        return;
                    }
                }
                // When no frame row matches, nothing is sent and the next tick repeats this
                // search.
                break;
            case 1:
                // Steps 0 to 4 send second arguments 1, 0, 1, 2, 0 in that order. Only step 0
                // first resets GameState to frame 0.
                if (player.script.stepIndex == 0) {
                    GameState.setState(resInv, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(resInv, 1, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 1) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 0, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 2) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 1, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 3) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 2, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 4) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 0, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                break;
            case 2:
                if (player.script.stepIndex == 0) {
                    for (i = 0; i < player.inventory.length; i++) {
                        // Uses the first non-null slot whose definition id is 194 and sends that
                        // item's slotF, then stops scanning.
                        if ((futRes = player.inventory[i]) != null && futRes.def.id == 194) {
                            ServerRequests.getInstance().sendByteL(futRes.slotF);
                            break;
                        }
                    }
                    // The wait runs whether or not a matching item was found, so an empty
                    // inventory still blocks once here.
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 1) {
                    // Two-tick pattern used throughout: if screen 22 is not showing, onCommand
                    // requests it and returns; a later tick, with the screen up, collects loot and
                    // chooses an attack.
                    if (AnimClock.screen == 22) {
                        collectLoot(-1);
                        chooseAttack(0, 1);
                    } else {
                        onCommand(22, -1, -1, -1);
                    }
                    return;
                }
                break;
            case 3:
                if (player.script.stepIndex == 0) {
                    // Pauses two seconds before acting. This branch uses the fixed type 4 rather
                    // than resInv, and sendThreeByteE in place of sendThreeBytes.
                    SessionManager.sleepMillis(2000L);
                    GameState.setState(4, 0, 0);
                    ServerRequests.getInstance().sendThreeByteE(9, 0, 3);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 1) {
                    for (i = 0; i < player.inventory.length; i++) {
                        // Same first-match inventory lookup as phase 2, but for definition id 23.
                        if ((futRes = player.inventory[i]) != null && futRes.def.id == 23) {
                            ServerRequests.getInstance().sendByteL(futRes.slotF);
                            break;
                        }
                    }
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 2) {
                    if (AnimClock.screen == 23) {
                        collectLoot(-1);
                        chooseAttack(1, 1);
                    } else {
                        onCommand(23, -1, -1, -1);
                    }
                    return;
                }
                if (player.script.stepIndex == 3) {
                    if (AnimClock.screen == 23) {
                        collectLoot(-1);
                        chooseAttack(2, 1);
                    } else {
                        onCommand(23, -1, -1, -1);
                    }
                    return;
                }
                break;
            case 4:
                if (player.script.stepIndex == 0) {
                    if (AnimClock.screen == 21) {
                        collectLoot(-1);
                        chooseAttack(-1, 1);
                    } else {
                        onCommand(21, -1, -1, -1);
                    }
                    return;
                }
                if (player.script.stepIndex == 1) {
                    if (AnimClock.screen == 21) {
                        // collectLoot takes -1 in the plain screen-entry steps and a specific
                        // value (209, 210, 211) in the steps that follow them.
                        collectLoot(209);
                        chooseAttack(3, 1);
                    } else {
                        onCommand(21, -1, -1, -1);
                    }
                    return;
                }
                if (player.script.stepIndex == 2) {
                    if (AnimClock.screen == 23) {
                        collectLoot(210);
                        chooseAttack(4, 1);
                    } else {
                        onCommand(23, -1, -1, -1);
                    }
                    return;
                }
                break;
            case 5:
                if (player.script.stepIndex == 0) {
                    if (AnimClock.screen == 20) {
                        collectLoot(-1);
                        chooseAttack(3, 1);
                    } else {
                        onCommand(20, -1, -1, -1);
                    }
                    return;
                }
                if (player.script.stepIndex == 1) {
                    if (AnimClock.screen == 20) {
                        collectLoot(211);
                        chooseAttack(54, 1);
                    } else {
                        onCommand(20, -1, -1, -1);
                    }
                    return;
                }
                break;
            case 6:
                if (player.script.stepIndex == 0) {
                    if (AnimClock.screen == 26) {
                        collectLoot(-1);
                        chooseAttack(-1, 1);
                    } else {
                        onCommand(26, -1, -1, -1);
                    }
                    return;
                }
                if (player.script.stepIndex == 1) {
                    // Steps 1 to 3 pass -2 instead of -1 to onCommand and wait a fixed 500 ms
                    // instead of blocking on awaitSignal.
                    onCommand(2, -2, -1, -1);
                    SessionManager.sleepMillis(500L);
                    return;
                }
                if (player.script.stepIndex == 2) {
                    onCommand(71, -2, -1, -1);
                    SessionManager.sleepMillis(500L);
                    return;
                }
                if (player.script.stepIndex == 3) {
                    onCommand(26, -2, -1, -1);
                    SessionManager.sleepMillis(500L);
                    return;
                }
                break;
            case 7:
                if (player.script.stepIndex == 0) {
                    if (AnimClock.screen == 71) {
                        collectLoot(-1);
                        chooseAttack(-1, 1);
                    } else {
                        onCommand(71, -1, -1, -1);
                    }
                    return;
                }
                if (player.script.stepIndex == 1) {
                    // Sends futInv to onCommand before the send sequence, in the same call form
                    // tick uses when the current screen differs from futInv.
                    onCommand(futInv, -2, -1, -1);
                    // Starts a fifteen-step run (steps 1 to 15). GameState is reset to frame 0 at
                    // steps 1, 6 and 11, which splits the run into three groups of five sends:
                    // 1,0,1,1,2, then 2,0,2,2,1, then 0,1,2,2,1.
                    GameState.setState(resInv, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(resInv, 1, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 2) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 0, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 3) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 1, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 4) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 1, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 5) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 2, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 6) {
                    GameState.setState(resInv, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(resInv, 2, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 7) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 0, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 8) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 2, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 9) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 2, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 10) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 1, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 11) {
                    GameState.setState(resInv, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(resInv, 0, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 12) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 1, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 13) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 2, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 14) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 2, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                if (player.script.stepIndex == 15) {
                    ServerRequests.getInstance().sendThreeBytes(resInv, 1, -1);
                    TimedWaitGate.awaitSignal();
                    return;
                }
                break;
            case 8:
                if (player.script.stepIndex == 0) {
                    if (AnimClock.screen == 26) {
                        collectLoot(-1);
                        chooseAttack(-1, 1);
                    } else {
                        onCommand(26, -1, -1, -1);
                    }
                    return;
                }
                // Any stepIndex other than 0 reaches this code, so it repeats on every later tick
                // until phase changes.
                onCommand(futInv, -2, -1, -1);
                // GameState.reset(resInv) runs before the frame search, so the frame chosen below
                // is set on a freshly reset state.
                GameState.reset(resInv);
                type = MapUnit.types[resInv];
                for (i = 0; i < type.frames.length; i++) {
                    taskName = type.frames[i][0];
                    if (taskName.equals(frameName)) {
                        GameState.setState(resInv, i, 0);
                        TimedWaitGate.awaitSignal();
                        // A one-second pause after the signal, which phase 0's identical search
                        // does not have.
                        SessionManager.sleepMillis(1000L);
                        return;
                    }
                }
        }

    }

    private static void initStrings() {
        frameName = decodeString(new byte[]{});
        finishMessage = decodeString(new byte[]{});
        displayName = decodeString(new byte[]{});
    }

    public boolean isFinished(Player player) {
        // runStep has branches only for phases 0 to 8, so phase 9 is the first one treated as
        // done; a negative phase is neither done nor handled.
        if (player.phase >= 9) {
            return true;
        }
        return false;
    }

    @Override
    protected void tick() {
        Player player = Player.getInstance();
        if (isFinished(player)) {
            // Clearing currentScreen comes right after the chat message. It is repeated on every
            // tick for as long as the phase stays at 9 or above.
            AutoPlayer.sendChatMessage(finishMessage);
            AutoPlayer.currentScreen = null;
        } else {
            // Both type bytes are read again on every tick, before the death check, so they always
            // reflect GameState at the start of this tick.
            byte futInv = GameState.getPrimaryType();
            byte resInv = GameState.getSecondaryType();
            if (isDead(player)) {
                // A dead player takes priority over everything else: no script step runs while
                // isDead is true.
                processWaitState(false);
            } else if (player.script == null) {
                if (AnimClock.screen != futInv) {
                    // When the current screen differs from futInv, only a screen switch is
                    // requested; the restart waits for a later tick.
                    onCommand(futInv, -2, -1, -1);
                } else {
                    GameState.setState(resInv, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(resInv, 0, -1);
                    TimedWaitGate.awaitSignal();
                    // Clears the inherited targetIndex after the restart request so that later
                    // steps do not reuse a stale target.
                    targetIndex = -1;
                }
            } else if (player.script.stepIndex >= player.script.steps.length - 1) {
                // Reached when stepIndex is at or past the last index (for example, 4 of a 5-step
                // array) or when steps is empty, since length - 1 is then -1. It is handled
                // exactly like having no script.
                if (AnimClock.screen != futInv) {
                    onCommand(futInv, -2, -1, -1);
                } else {
                    GameState.setState(resInv, 0, 0);
                    ServerRequests.getInstance().sendThreeBytes(resInv, 0, -1);
                    TimedWaitGate.awaitSignal();
                    targetIndex = -1;
                }
            } else {
                runStep(player, futInv, resInv);
            }
        }
    }

    // Decodes an encoded string literal; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        // The final two bytes are excluded from the payload; for a 10-byte input, 8 bytes are
        // decoded and bytes 8 and 9 hold the checksum.
        int payloadLen = encoded.length - 2;
        byte[] decoded = new byte[payloadLen];
        byte[] key = {};
        for (int i = 0; i < payloadLen; i++) {
            // Each byte is XORed with (i * 13) mod 256 and with the key byte at (i*7+3) mod 16,
            // then has the key byte at i mod 16 subtracted, all modulo 256. Both key positions
            // wrap every 16 bytes.
            decoded[i] = (byte) (((encoded[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF))
                    - (key[i & 15] & 0xFF) & 0xFF);
        }
        int computed = 0;
        for (int i = 0; i < payloadLen; i++) {
            // A base-31 rolling hash kept to 16 bits at each step. Decoded bytes 65 and 66 give
            // 65, then 65*31+66 = 2081.
            computed = computed * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        // The checksum is stored big-endian: high byte first. Bytes 0x08 and 0x21 give (8 << 8) |
        // 33 = 2081, which would match the example above.
        int expected = ((encoded[payloadLen] & 0xFF) << 8) | (encoded[payloadLen + 1] & 0xFF);
        if (computed != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, payloadLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

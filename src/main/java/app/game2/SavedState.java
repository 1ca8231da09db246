/*
 * Drives a step-by-step run through the frames returned by Player.getFrame(0), one tick per step
 * call. While a frame's column is below its rowIndex, it travels to the frame's map (colSpan) and
 * walks to rowSpan. When the frame is complete, it posts world events and chat messages and checks
 * free slots, then clears the frame. The running flag puts it in a waiting mode that idles until
 * the current map is open or closed. The static stage counter, which parseStage updates from
 * incoming messages, halts the run once it is above 20.
 */
package app.game2;

// State that restarts series of defined rounds and reports progress
public final class SavedState extends Connection {
    /**
     * When true, checkStatus spends each tick idling until the map is open (which clears this
     * flag) or closed (which restarts at defaultMap). Begin, restart, resume and several step
     * branches set it.
     */
    private boolean running;
    private FrameInfo currentStep;
    /**
     * Static, so it is shared by every instance and by parseStage; any value above 20 makes step
     * send the stop message and leave the state.
     */
    private static int stage;
    /**
     * Fallback map that restartAt and resetState target; begin and resetState both put it back to
     * 27.
     */
    private int defaultMap = 27;
    private static String stageStartMarker;
    private static String stageEndMarker;
    private static String doneMarker;
    /**
     * Holds the done marker, the start marker and the end marker in that order, matching the
     * indexes parseStage uses.
     */
    private static String[] markers;
    private static String stopMessage;
    private static String startPrefix;
    private static String messageSuffix;
    private static String noItemsMessage;
    private static String roundPrefix;
    private static String lowHealthMessage;
    private static String retryPrefix;
    private static String toStringPrefix;
    public static boolean enabled;

    // reads the stage number from a message carrying the stage markers
    public static void parseStage(String message) {
        // The message must equal the done marker exactly; 21 is the first value past step's limit
        // of 20, so the next step stops, and the second wait opened in step is ended.
        if (message.equals(markers[0])) {
            stage = 21;
            ThreadGate.endSecondWait();
            return;
        }
        int start;
        // The stage is the text between the start marker and the first end marker after it; start
        // marker, " 7 ", end marker gives "7" after trimming and sets stage to 7.
        if ((start = message.indexOf(markers[1])) >= 0) {
            int end = message.indexOf(markers[2], start + markers[1].length());
            // With no end marker the message is ignored and stage keeps its value.
            if (end < 0) return;
            String digits = message.substring(start + markers[1].length(), end).trim();
            try {
                // Text that is not an integer leaves stage unchanged.
                stage = Integer.parseInt(digits);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    // decodes an encoded string constant; returns "" when the checksum does not match
    private static String decodeString(byte[] bytes) {
        // The last two bytes hold a 16-bit checksum, high byte first; only the bytes before them
        // are decoded.
        int length = bytes.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // The position mask wraps at 256; for i = 20 it is 260 & 0xFF = 4.
            int mask = (i * 13) & 0xFF;
            int value = (bytes[i] & 0xFF) ^ mask ^ (key[(i * 7 + 3) & 15] & 0xFF);
            decoded[i] = (byte) ((value - (key[i & 15] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash: multiply by 31, add the decoded byte, keep the low 16 bits; it must
            // equal the stored value or the result is "".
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

    /**
     * Clears the step targets, then sends the inherited travel routine to defaultMap with level
     * -2.
     */
    private void restartAt() {
        resetState();
        goTo(defaultMap, -2, -1, -1);
    }

    public final void begin() {
        stage = 0;
        super.reset();
        defaultMap = 27;
        // May be null when there is no frame; step then announces the next stage once the map is
        // open.
        currentStep = Player.getFrame(0);
        running = true;
        resetState();
    }

    private void moveToStep() {
        if (currentStep != null) {
            // Only the target fields change here; the callers do the actual travel with goTo or on
            // later ticks.
            targetMap = currentStep.colSpan;
            targetLevel = -2;
            resolved = GameState2.lookupIndex(currentStep.colSpan);
        }
    }

    public final void restart() {
        running = true;
        resetState();
    }

    private void selectEntry() {
        // An active ability whose type.state is neither 2 nor 4 is kept. Otherwise the first
        // non-null ability in the player's list becomes active, both globally and on the player,
        // and its code is sent.
        if (Connection.activeAbility != null && Connection.activeAbility.type.state != 2 && Connection.activeAbility.type.state != 4) {
            return;
        }

        Player player = Player.getInstance();
        for (int i = 0; i < player.abilities.size(); i++) {
            Ability value;
            if ((value = (Ability) player.abilities.elementAt(i)) != null) {
                Connection.activeAbility = value;
                player.activeAbility = value;
                MessageSender.getInstance().sendShortCodeC(value.type.code);
                return;
            }
        }
    }

    private boolean checkStatus() {
        if (!running) {
            return false;
        }

        // An open map ends waiting and returns false, so step goes on to its open-map branches.
        if (GameState2.isOpen(GameState2.currentMap)) {
            running = false;
            return false;
        }
        if (GameState2.isClosed(GameState2.currentMap)) {
            restartAt();
            return true;
        }

        // Neither open nor closed: idle for 500 ms and have step end the tick.
        idle();
        GameManager.sleepQuietly(500L);
        return true;
    }

    @Override
    public final void resume() {
        currentStep = Player.getFrame(0);
        // An unfinished frame on a map that is neither open nor closed sends the run straight to
        // the frame's map without waiting; every other case enters waiting mode.
        if (!GameState2.isClosed(GameState2.currentMap) && !GameState2.isOpen(GameState2.currentMap)
                && currentStep != null) {
            if (currentStep.column < currentStep.rowIndex) {
                moveToStep();
                return;
            }
        }

        running = true;
        resetState();
    }

    private static void initStrings() {
        // Must run before initMarkers, because the markers array copies these references when it
        // is built.
        doneMarker = decodeString(new byte[]{82, 0, -93, -3, -111, 3, -25, 94, -8, 39, -7, 38, -45, 31, -87, -24,
                -25, 117, 11, -121, 33, 80, -10, 63, 105, -8, 89, 12, 35, 101, -64, 18,
                85, -88, 116, 29, 113, -69, -57, 64, 29, 2, 92, -119, 115, 92,
                17, -22, 123, -57, -33, 98, -90, -58, -1, -105, 25, -91,
                -97, -95, 67, 7, -23, -29, 117, -70, 15, -60, 118, -11,
                57, -57, 118, -5, -51, -88, 120, 59, -80, 40, -42, -26,
                127, -105, -96, 8, -88, 112, 44});
        stageStartMarker = decodeString(new byte[]{});
        stageEndMarker = decodeString(new byte[]{});
        stopMessage = decodeString(new byte[]{});
        startPrefix = decodeString(new byte[]{});
        messageSuffix = decodeString(new byte[]{});
        noItemsMessage = decodeString(new byte[]{82, 0, -49, -4, -23, -75, -14, 89, -71, 60, -31, 104, 119, -54, 121, 19, -29, 26, -115, -67});
        roundPrefix = decodeString(new byte[]{});
        lowHealthMessage = decodeString(new byte[]{82, 0, -49, -4, -23, -75, -14, 89, -71, 60, -31, 104, 23, 29,
                -120, -54, 15, -8, 6, -6, -117, -27, 21, -21, -92, 82, 60, 121, -114, 32, -6, 28, 26, 34, 66, 102, 2, 21, 120, -35, -80, 60, -99, -61});
        retryPrefix = decodeString(new byte[]{});
        toStringPrefix = decodeString(new byte[]{});
    }

    private void resetState() {
        defaultMap = 27;
        targetMap = defaultMap;
        targetLevel = -2;
        resolved = false;
    }

    @Override
    public final void step() {
        // For example, stage 21 from the done marker ends the run here before any other check.
        if (stage > 20) {
            AutoPlayer.sendChat(stopMessage);
            AutoPlayer.leaveCurrentState();
            return;
        }
        // When checkPlayer reports true, unpause and skip the rest of this tick.
        if (Connection.checkPlayer(Player.getInstance())) {
            Connection.setPaused(false);
            return;
        }
        currentStep = Player.getFrame(0);

        // In waiting mode, checkStatus has already used this tick.
        if (checkStatus()) {
            return;
        }

        // A completed frame away from an open map only returns to waiting mode.
        if (currentStep != null && currentStep.column >= currentStep.rowIndex
                && !GameState2.isOpen(GameState2.currentMap)) {
            running = true;
            return;
        }
        if (!GameState2.isOpen(GameState2.currentMap)) {
            // On the frame's own map with work left: pick an ability, then walk to rowSpan using
            // 3.
            if (currentStep != null && GameState2.currentMap == currentStep.colSpan) {
                if (currentStep.column >= currentStep.rowIndex) {
                    running = true;
                    resetState();
                    return;
                }

                selectEntry();
                walkTo(currentStep.rowSpan, 3);
                return;
            }

            if (currentStep != null) {
                moveToStep();
                goTo(currentStep.colSpan, -2, -1, -1);
                return;
            }

            // No frame and no open map: wait and head back to defaultMap.
            running = true;
            restartAt();
            return;
        }

        if (currentStep == null) {
            // Announces the next stage, so stage 3 produces a message containing 4, then blocks on
            // the second wait that parseStage can end.
            AutoPlayer.sendChat(startPrefix + (stage + 1) + messageSuffix);
            World.postEvent(25, 1, 0);
            ThreadGate.beginSecondWait();
            currentStep = Player.getFrame(0);
            return;
        }

        if (currentStep.column >= currentStep.rowIndex) {
            // At least one empty slot is needed before the round is reported; after a 1-second
            // pause, fewer than 6 empty slots ends the state.
            int slots = AutoPlayer.countEmptySlots();
            if (slots <= 0) {
                AutoPlayer.sendChat(noItemsMessage);
                return;
            }
            AutoPlayer.sendChat(roundPrefix + stage + messageSuffix);
            World.postEvent(25, 1, 2);

            GameManager.sleepQuietly(1000L);

            slots = AutoPlayer.countEmptySlots();
            if (slots < 6) {
                AutoPlayer.sendChat(lowHealthMessage);
                AutoPlayer.leaveCurrentState();
                return;
            }
            currentStep = null;
            running = true;
            resetState();
            return;
        }

        // The frame is unfinished while the map is open: retarget, then poll up to 40 times at 100
        // ms (about 4 seconds) for the map to change, and travel explicitly if it has not.
        AutoPlayer.sendChat(retryPrefix + stage + messageSuffix);
        World.postEvent(25, 1, 3);
        moveToStep();
        GameState2.refresh();
        int attempts = 40;
        while (currentStep != null && attempts > 0 && GameState2.currentMap != currentStep.colSpan) {
            GameManager.sleepQuietly(100L);
            attempts--;
        }
        if (currentStep != null && GameState2.currentMap != currentStep.colSpan) {
            goTo(currentStep.colSpan, -2, -1, -1);
        }
    }

    @Override
    public final String toString() {
        return toStringPrefix + stage + messageSuffix;
    }

    private static void initMarkers() {
        markers = new String[]{doneMarker, stageStartMarker, stageEndMarker};
    }

    static {
        // initStrings must come first; otherwise markers would hold nulls and parseStage would
        // fail.
        initStrings();
        initMarkers();
    }
}

package unnamed;

/**
 * Controller that repeats clears of entry 0, counting attempts reported in
 * status lines and stopping once the attempt cap is passed.
 */
public final class RouteTask2 extends BotBase {

    /** Position navigated back to when the controller restarts. */
    private int homePosition = 27;
    /** Current clear attempt index. */
    private static int attempts;
    /** Entry tracked by this controller. */
    private ItemRecord entry;

    public static boolean ready;

    /** Status-line substrings: 0=done, 1=attempt prefix, 2=attempt suffix. */
    private static String[] markers;

    private static String doneMarker;

    private static String attemptPrefixMarker;

    private static String attemptSuffixMarker;

    private static String abortMessage;

    private static String startLogPrefix;

    private static String attemptLogSuffix;

    private static String noSlotsMessage;

    private static String retryLogPrefix;

    private static String fewSlotsMessage;

    private static String moveLogPrefix;

    private static String toStringPrefix;

    /** True while the clear sequence for this attempt is still running. */
    private boolean active;

    static {
        initStrings();
        initMarkers();
    }

    /**
     * Reset the navigation target and send a move command to the home
     * position.
     */
    private void restartNavigation() {
        resetState3();
        onCommand(homePosition, -2, -1, -1);
    }

    /**
     * Re-initialise the controller: clears the attempt counter and reloads
     * entry 0.
     */
    public final void resetSession() {
        attempts = 0;
        super.resetState();
        homePosition = 27;
        entry = Player.getEntry(0);
        active = true;
        resetState3();
    }

    /**
     * Interpret a server status line. Sets the attempt counter from it; the
     * terminal "done" marker pushes the counter past the cap.
     */
    public static void parseStatusLine(String line) {
        if (line.equals(markers[0])) {
            attempts = 21;
            TimedWaitGate.signalFlagged();
            return;
        }
        int idx;
        if ((idx = line.indexOf(markers[1])) >= 0) {
            int end = line.indexOf(markers[2], idx + markers[1].length());
            if (end < 0) return;
            String token = line.substring(idx + markers[1].length(), end).trim();
            try {
                attempts = Integer.parseInt(token);
            } catch (NumberFormatException nfe) {
            }
            return;
        }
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

    /**
     * Re-arm the clear without touching the attempt counter.
     */
    public final void resetForRetry() {
        active = true;
        resetState3();
    }

    /**
     * When no spell is selected, or the selected one is of kind 2 or 4,
     * select the first available cooldown icon and report it to the server.
     */
    private void selectActiveEntry() {
        if (currentSpell != null && currentSpell.type.kind != 2 && currentSpell.type.kind != 4) {
            return;
        }
        Player player = Player.getInstance();
        for (int i = 0; i < player.icons.size(); i++) {
            CooldownIcon icon;
            if ((icon = (CooldownIcon) player.icons.elementAt(i)) != null) {
                currentSpell = icon;
                player.selectedIcon = icon;
                ServerRequests.getInstance().sendShortM(icon.type.templateId);
                return;
            }
        }
    }

    /**
     * Per-tick wait while the clear is active. Returns true when this tick
     * has been used up (restarting or waiting at a safe spot); returns false
     * when the clear is not active or has just ended.
     */
    private boolean waitForPendingMove() {
        if (!active) {
            return false;
        }
        if (AnimClock.isLockedAt(AnimClock.currentPos)) {
            active = false;
            return false;
        }
        if (AnimClock.isBusyAt(AnimClock.currentPos)) {
            restartNavigation();
            return true;
        }
        moveToSafeSpot();
        SessionManager.sleepMillis(500L);
        return true;
    }

    /**
     * First tick after start. If the position is free and the entry is not
     * yet complete, heads for the entry; otherwise marks the clear active and
     * resets to the home position.
     */
    @Override
    public final void onStart() {
        entry = Player.getEntry(0);
        if (AnimClock.isBusyAt(AnimClock.currentPos) || AnimClock.isLockedAt(AnimClock.currentPos) || entry == null || entry.col >= entry.row) {
            active = true;
            resetState3();
            return;
        }
        applyEntry();
    }

    /**
     * Point the navigation target at the entry's position.
     */
    private void applyEntry() {
        if (entry != null) {
            skillIndex = entry.rows;
            targetIndex = -2;
            disabled = AnimClock.isAtPosition(entry.rows);
        }
    }

    /** Reset the navigation target to the home position. */
    private void resetState3() {
        homePosition = 27;
        skillIndex = homePosition;
        targetIndex = -2;
        disabled = false;
    }

    /**
     * Per-tick state machine. In order:
     *  1. If the attempt counter exceeds the cap (20), report and leave.
     *  2. If dead, hand over to the wait state.
     *  3. While the clear is active, wait or restart.
     *  4. At a locked position, start, retry or move to the entry.
     *  5. Otherwise walk to the entry and attack there.
     */
    @Override
    public final void tick() {
        if (attempts > 20) {
            AutoPlayer.sendChatMessage(abortMessage);
            AutoPlayer.exitSubScreen();
            return;
        }
        if (isDead(Player.getInstance())) {
            processWaitState(false);
            return;
        }
        entry = Player.getEntry(0);
        if (waitForPendingMove()) {
            return;
        }
        if (entry != null && entry.col >= entry.row && !AnimClock.isLockedAt(AnimClock.currentPos)) {
            active = true;
            return;
        }
        if (AnimClock.isLockedAt(AnimClock.currentPos)) {
            if (entry == null) {
                AutoPlayer.sendChatMessage(startLogPrefix + (attempts + 1) + attemptLogSuffix);
                GameState.recordEvent(25, 1, 0);
                TimedWaitGate.awaitFlagged();
                entry = Player.getEntry(0);
                return;
            }
            if (entry.col >= entry.row) {
                if (AutoPlayer.countEmptySlots() <= 0) {
                    AutoPlayer.sendChatMessage(noSlotsMessage);
                    return;
                }
                AutoPlayer.sendChatMessage(retryLogPrefix + attempts + attemptLogSuffix);
                GameState.recordEvent(25, 1, 2);
                SessionManager.sleepMillis(1000L);
                if (AutoPlayer.countEmptySlots() < 6) {
                    AutoPlayer.sendChatMessage(fewSlotsMessage);
                    AutoPlayer.exitSubScreen();
                    return;
                }
                entry = null;
                active = true;
                resetState3();
                return;
            }
            AutoPlayer.sendChatMessage(moveLogPrefix + attempts + attemptLogSuffix);
            GameState.recordEvent(25, 1, 3);
            applyEntry();
            AnimClock.stopMoving();
            for (int i = 0; entry != null && i < 40 && AnimClock.currentPos != entry.rows; i++) {
                SessionManager.sleepMillis(100L);
            }
            if (entry != null && AnimClock.currentPos != entry.rows) {
                onCommand(entry.rows, -2, -1, -1);
            }
            return;
        }
        if (entry != null && AnimClock.currentPos == entry.rows) {
            if (entry.col >= entry.row) {
                active = true;
                resetState3();
                return;
            }
            selectActiveEntry();
            chooseAttack(entry.cols, 3);
            return;
        }
        if (entry != null) {
            applyEntry();
            onCommand(entry.rows, -2, -1, -1);
            return;
        }
        active = true;
        restartNavigation();
    }

    @Override
    public final String toString() {
        return toStringPrefix + attempts + attemptLogSuffix;
    }

    /**
     * Decode the obfuscated literals used by this controller. Each blob is
     * decoded with a static key and checked against a trailing checksum.
     */
    private static void initStrings() {
        byte[] donePayload0 = new byte[89];
        donePayload0[0] = 82;
        donePayload0[2] = -93;
        donePayload0[3] = -3;
        donePayload0[4] = -111;
        donePayload0[5] = (byte) 0x03;
        donePayload0[6] = -25;
        donePayload0[7] = (byte) 0x5E;
        donePayload0[8] = -8;
        donePayload0[9] = (byte) 0x27;
        donePayload0[10] = -7;
        donePayload0[11] = (byte) 0x26;
        donePayload0[12] = -45;
        donePayload0[13] = (byte) 0x1F;
        donePayload0[14] = -87;
        donePayload0[15] = -24;
        donePayload0[16] = -25;
        donePayload0[17] = (byte) 0x75;
        donePayload0[18] = (byte) 0x0B;
        donePayload0[19] = -121;
        donePayload0[20] = (byte) 0x21;
        donePayload0[21] = (byte) 0x50;
        donePayload0[22] = -10;
        donePayload0[23] = (byte) 0x3F;
        donePayload0[24] = (byte) 0x69;
        donePayload0[25] = -8;
        donePayload0[26] = (byte) 0x59;
        donePayload0[27] = (byte) 0x0C;
        donePayload0[28] = (byte) 0x23;
        donePayload0[29] = (byte) 0x65;
        donePayload0[30] = -64;
        donePayload0[31] = (byte) 0x12;
        donePayload0[32] = (byte) 0x55;
        donePayload0[33] = -88;
        donePayload0[34] = (byte) 0x74;
        donePayload0[35] = (byte) 0x1D;
        donePayload0[36] = (byte) 0x71;
        donePayload0[37] = -69;
        donePayload0[38] = -57;
        donePayload0[39] = (byte) 0x40;
        donePayload0[40] = (byte) 0x1D;
        donePayload0[41] = (byte) 0x02;
        donePayload0[42] = (byte) 0x5C;
        donePayload0[43] = -119;
        donePayload0[44] = (byte) 0x73;
        donePayload0[45] = (byte) 0x5C;
        donePayload0[46] = (byte) 0x11;
        donePayload0[47] = -22;
        donePayload0[48] = (byte) 0x7B;
        donePayload0[49] = -57;
        donePayload0[50] = -33;
        donePayload0[51] = (byte) 0x62;
        donePayload0[52] = -90;
        donePayload0[53] = -58;
        donePayload0[54] = -1;
        donePayload0[55] = -105;
        donePayload0[56] = (byte) 0x19;
        donePayload0[57] = -91;
        donePayload0[58] = -97;
        donePayload0[59] = -95;
        donePayload0[60] = (byte) 0x43;
        donePayload0[61] = (byte) 0x07;
        donePayload0[62] = -23;
        donePayload0[63] = -29;
        donePayload0[64] = (byte) 0x75;
        donePayload0[65] = -70;
        donePayload0[66] = (byte) 0x0F;
        donePayload0[67] = -60;
        donePayload0[68] = (byte) 0x76;
        donePayload0[69] = -11;
        donePayload0[70] = (byte) 0x39;
        donePayload0[71] = -57;
        donePayload0[72] = (byte) 0x76;
        donePayload0[73] = -5;
        donePayload0[74] = -51;
        donePayload0[75] = -88;
        donePayload0[76] = (byte) 0x78;
        donePayload0[77] = (byte) 0x3B;
        donePayload0[78] = -80;
        donePayload0[79] = (byte) 0x28;
        donePayload0[80] = -42;
        donePayload0[81] = -26;
        donePayload0[82] = (byte) 0x7F;
        donePayload0[83] = -105;
        donePayload0[84] = -96;
        donePayload0[85] = (byte) 0x08;
        donePayload0[86] = -88;
        donePayload0[87] = (byte) 0x70;
        donePayload0[88] = (byte) 0x2C;
        doneMarker = decodeString(donePayload0);
        attemptPrefixMarker = decodeString(new byte[]{});
        attemptSuffixMarker = decodeString(new byte[]{});
        abortMessage = decodeString(new byte[]{});
        startLogPrefix = decodeString(new byte[]{});
        attemptLogSuffix = decodeString(new byte[]{});
        byte[] noSlotsPayload = new byte[20];
        noSlotsPayload[0] = 82;
        noSlotsPayload[2] = -49;
        noSlotsPayload[3] = -4;
        noSlotsPayload[4] = -23;
        noSlotsPayload[5] = -75;
        noSlotsPayload[6] = -14;
        noSlotsPayload[7] = 89;
        noSlotsPayload[8] = -71;
        noSlotsPayload[9] = 60;
        noSlotsPayload[10] = -31;
        noSlotsPayload[11] = 104;
        noSlotsPayload[12] = 119;
        noSlotsPayload[13] = -54;
        noSlotsPayload[14] = 121;
        noSlotsPayload[15] = 19;
        noSlotsPayload[16] = -29;
        noSlotsPayload[17] = 26;
        noSlotsPayload[18] = -115;
        noSlotsPayload[19] = -67;
        noSlotsMessage = decodeString(noSlotsPayload);
        retryLogPrefix = decodeString(new byte[]{});
        byte[] fewSlotsPayload = new byte[44];
        fewSlotsPayload[0] = 82;
        fewSlotsPayload[2] = -49;
        fewSlotsPayload[3] = -4;
        fewSlotsPayload[4] = -23;
        fewSlotsPayload[5] = -75;
        fewSlotsPayload[6] = -14;
        fewSlotsPayload[7] = 89;
        fewSlotsPayload[8] = -71;
        fewSlotsPayload[9] = 60;
        fewSlotsPayload[10] = -31;
        fewSlotsPayload[11] = 104;
        fewSlotsPayload[12] = (byte) 0x17;
        fewSlotsPayload[13] = (byte) 0x1D;
        fewSlotsPayload[14] = -120;
        fewSlotsPayload[15] = -54;
        fewSlotsPayload[16] = (byte) 0x0F;
        fewSlotsPayload[17] = -8;
        fewSlotsPayload[18] = (byte) 0x06;
        fewSlotsPayload[19] = -6;
        fewSlotsPayload[20] = -117;
        fewSlotsPayload[21] = -27;
        fewSlotsPayload[22] = (byte) 0x15;
        fewSlotsPayload[23] = -21;
        fewSlotsPayload[24] = -92;
        fewSlotsPayload[25] = (byte) 0x52;
        fewSlotsPayload[26] = (byte) 0x3C;
        fewSlotsPayload[27] = (byte) 0x79;
        fewSlotsPayload[28] = -114;
        fewSlotsPayload[29] = (byte) 0x20;
        fewSlotsPayload[30] = -6;
        fewSlotsPayload[31] = (byte) 0x1C;
        fewSlotsPayload[32] = (byte) 0x1A;
        fewSlotsPayload[33] = (byte) 0x22;
        fewSlotsPayload[34] = (byte) 0x42;
        fewSlotsPayload[35] = (byte) 0x66;
        fewSlotsPayload[36] = (byte) 0x02;
        fewSlotsPayload[37] = (byte) 0x15;
        fewSlotsPayload[38] = (byte) 0x78;
        fewSlotsPayload[39] = -35;
        fewSlotsPayload[40] = -80;
        fewSlotsPayload[41] = (byte) 0x3C;
        fewSlotsPayload[42] = -99;
        fewSlotsPayload[43] = -61;
        fewSlotsMessage = decodeString(fewSlotsPayload);
        moveLogPrefix = decodeString(new byte[]{});
        toStringPrefix = decodeString(new byte[]{});
    }

    /**
     * Marker array used by the status-line parser: index 0 = "done" marker,
     * indices 1-2 = attempt-counter prefix/suffix.
     */
    private static void initMarkers() {
        markers = new String[]{ doneMarker, attemptPrefixMarker, attemptSuffixMarker };
    }
}

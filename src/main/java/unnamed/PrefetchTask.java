package unnamed;

/**
 * Controller that walks to the configured route position (and level, when
 * one is set) on a background thread, then hands over to the battle screen.
 */
public final class PrefetchTask extends BotBase {

    /** Time at which {@link #prepare()} last ran. */
    private long startedAt;

    /** Background thread walking to the target position and level. */
    private volatile Thread worker;
    private volatile boolean workerRunning;
    /** Set when {@link #tick} asks the worker to stop before switching level. */
    private volatile boolean cancelled;

    /** True when the target level was taken from the route. */
    private boolean hasTarget;
    /** Terminal flag. Once true the state machine stops firing. */
    private volatile boolean done;

    /** Set when other players are nearby and a party leader is present. */
    private boolean hasPending;
    /** Set when other players are nearby but no party leader is present. */
    private boolean deferredStart;

    static {
        initStrings();
    }

    @Override
    public String toString() {
        return toStringPrefix + skillIndex + (hasTarget ? toStringQualifier + targetIndex : "");
    }

    /** Decode a single obfuscated literal. */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {  };
        for (int k = 0; k < len; k++)
            out[k] = (byte) (((data[k] & 0xFF) ^ k * 13 & 0xFF ^ key[k * 7 + 3 & 0xF] & 0xFF) - (key[k & 0xF] & 0xFF) & 0xFF);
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

    /** Start the background walker if not already running. */
    private void startWorker() {
        // Already started or mid-flight - nothing to do.
        if (workerRunning)
            return;
        cancelled = false;
        workerRunning = true;
        // Snapshot the destination so the worker doesn't read mutable fields.
        final int startPos = skillIndex;
        final int startLevel = targetIndex;
        final boolean hadTarget = hasTarget;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AnimClock.currentPos != startPos) {
                        try {
                            AnimClock.moveTo(startPos);
                        } catch (Throwable walkEx) {}
                    }
                    if (cancelled)
                        return;
                    if (hadTarget && AnimClock.currentPos == startPos &&
                            AnimClock.currentLevel != startLevel)
                        try {
                            // Switch to the target level at this position.
                            (new SlotSyncTask(startLevel)).run();
                        } catch (Throwable driveEx) {}
                } catch (Throwable threadEx) {
                } finally {
                    workerRunning = false;
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
    }

    /** Cancel any in-flight worker. Called from tick() on death and on arrival. */
    private void cancelWorker(String reason) {
        if (worker == null || !workerRunning)
            return;
        cancelled = true;
        AnimClock.walking = false;
        try {
            worker.interrupt();
        } catch (Throwable ex) {}
    }

    /** True when the bot is at the start position (and, if one is set, at the target level). */
    private boolean isAtTarget() {
        if (AnimClock.currentPos == skillIndex && (!hasTarget || AnimClock.currentLevel == targetIndex))
            return true;
        return false;
    }

    /** Select the target position and level from the settings. */
    public void prepare() {
        super.resetState();
        // SettingsStore.routeId: -1 = "stay at current position".
        skillIndex = (SettingsStore.routeId == -1) ? (int) AnimClock.currentPos : SettingsStore.routeId;
        // Target level comes from the first route entry when one is set.
        if (SettingsStore.route != null && SettingsStore.route.length > 1) {
            targetIndex = SettingsStore.route[0];
            hasTarget = true;
        } else if (SettingsStore.route != null && SettingsStore.route.length == 1 && SettingsStore.route[0] != -1) {
            targetIndex = SettingsStore.route[0];
            hasTarget = true;
        } else {
            targetIndex = AnimClock.currentLevel;
            hasTarget = false;
        }
        hasPending = (GameState.nearbyPlayers.size() > 0 && hasPartyLeader());
        deferredStart = (GameState.nearbyPlayers.size() > 0 && !hasPending);
        startedAt = System.currentTimeMillis();
        done = false;

    }

    /** Decode the literals used by this controller. */
    private static void initStrings() {
        stopReason = decodeString(new byte[]{

        });
        arriveReason = decodeString(new byte[]{

        });
        byte[] waitLogPrefixPayload = new byte[35];
        waitLogPrefixPayload[0] = -43;
        waitLogPrefixPayload[1] = -126;
        waitLogPrefixPayload[3] = 69;
        waitLogPrefixPayload[4] = -42;
        waitLogPrefixPayload[5] = -97;
        waitLogPrefixPayload[6] = -74;
        waitLogPrefixPayload[7] = 82;
        waitLogPrefixPayload[8] = -52;
        waitLogPrefixPayload[9] = -93;
        waitLogPrefixPayload[10] = 45;
        waitLogPrefixPayload[11] = -99;
        waitLogPrefixPayload[12] = 89;
        waitLogPrefixPayload[13] = -44;
        waitLogPrefixPayload[14] = -26;
        waitLogPrefixPayload[15] = 31;
        waitLogPrefixPayload[16] = -38;
        waitLogPrefixPayload[17] = 82;
        waitLogPrefixPayload[18] = -34;
        waitLogPrefixPayload[19] = -99;
        waitLogPrefixPayload[20] = 54;
        waitLogPrefixPayload[21] = -49;
        waitLogPrefixPayload[22] = 21;
        waitLogPrefixPayload[23] = 83;
        waitLogPrefixPayload[24] = -111;
        waitLogPrefixPayload[25] = -16;
        waitLogPrefixPayload[26] = 5;
        waitLogPrefixPayload[27] = 34;
        waitLogPrefixPayload[28] = 32;
        waitLogPrefixPayload[29] = 7;
        waitLogPrefixPayload[30] = -48;
        waitLogPrefixPayload[31] = -97;
        waitLogPrefixPayload[32] = 24;
        waitLogPrefixPayload[33] = 70;
        waitLogPrefixPayload[34] = 32;
        waitLogPrefix = decodeString(waitLogPrefixPayload);
        travelLogPrefix = decodeString(new byte[]{});
        resultLogPrefix = decodeString(new byte[]{});
        readyLogPrefix = decodeString(new byte[]{});
        toStringPrefix = decodeString(new byte[]{});
        toStringQualifier = decodeString(new byte[]{});
    }

    private static String stopReason;

    private static String arriveReason;

    private static String waitLogPrefix;

    private static String travelLogPrefix;

    private static String resultLogPrefix;

    private static String readyLogPrefix;

    private static String toStringPrefix;

    private static String toStringQualifier;

    /** {@inheritDoc} */
    @Override
    protected void tick() {
        if (done)
            return;
        Player player;
        if ((player = Player.getInstance()) == null)
            return;
        if (isDead(player)) {
            cancelWorker(stopReason);
            if (AnimClock.isLockedAt(AnimClock.currentPos) || AnimClock.isBusyAt(AnimClock.currentPos)) {
                runWaitState(false);
                return;
            }
            runWaitState(true);
            return;
        }
        if (isAtTarget()) {
            cancelWorker(arriveReason);
            done = true;
            // Other players nearby without a party leader: only report the arrival.
            if (deferredStart) {
                AutoPlayer.sendChatMessage(waitLogPrefix + skillIndex + ")");
                AutoPlayer.currentScreen = null;
                return;
            }
            AutoPlayer.currentScreen = null;
            AutoPlayer.sendMove(-1,skillIndex);
            // Apply the configured route.
            SettingsStore.applyRoute();
            // Target level: first route entry, or the current level if none was set.
            ((BotBase) AutoPlayer.battleScreen2).targetIndex = hasTarget ? targetIndex : (int) AnimClock.currentLevel;
            // With a party leader present, send position, level and elapsed total.
            if (hasPending) {
                AutoPlayer.battleScreen2.inGroup = true;
                ServerRequests.getInstance().sendStringG(travelLogPrefix +
                        ((BotBase) AutoPlayer.battleScreen2).skillIndex + " " +
                        ((BotBase) AutoPlayer.battleScreen2).targetIndex + " " +
                        AutoPlayer.battleScreen2.elapsedTotal);
                AutoPlayer.sendChatMessage(resultLogPrefix + skillIndex);
                return;
            }
            AutoPlayer.sendChatMessage(readyLogPrefix + skillIndex);
            return;
        }
        if (!workerRunning) {
            startWorker();
        }
    }
}

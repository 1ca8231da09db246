/*
 * Sends the player to a configured map, and optionally a level, then hands that target to
 * AutoPlayer.itemRegistry. prepare has to run first: it picks the target from SettingsStore2 and
 * records whether pending entries exist. Each step either cancels the work, detects arrival, or
 * starts a daemon worker thread that changes map and tracks the level. Volatile flags carry cancel
 * and running status between the step thread and the worker. Arrival is handled once, and the
 * finished flag then turns step into a no-op.
 */
package app.game2;

public final class WorkerTask extends Connection {
    private static String enteredPrefix;
    private static String startMessagePrefix;
    private static String arrivePrefix;
    private static String toStringPrefix;
    private static String secondaryPrefix;
    private static String failPrefix;
    private static String cancelMessage;
    private static String finishMessage;
    /**
     * Runs the travel work off the step thread; it is replaced each time startWorker launches a
     * new one.
     */
    private volatile Thread worker;
    private volatile boolean cancelled;
    private volatile boolean running;
    /**
     * When false, only the map counts toward arrival and toString omits the level part.
     */
    private boolean hasSecondary;
    /**
     * True when there are pending entries and Connection.isAvailable allows them; arrival then
     * sends the start message for the registry.
     */
    private boolean hasQueue;
    /**
     * True when there are pending entries that cannot be handled; arrival then reports failure
     * instead of handing over.
     */
    private boolean queued;
    private long startTime;
    /**
     * Set once arrival has been handled; every later step returns at once.
     */
    private volatile boolean finished;

    @Override
    public String toString() {
        // Level text is added only when a level target exists.
        return toStringPrefix + targetMap + (hasSecondary ? (secondaryPrefix + targetLevel) : "");
    }

    // decodes an encoded string constant; returns "" when the checksum does not match
    private static String decodeString(byte[] bytes) {
        // Payload is every byte but the last two, which hold the expected 16-bit checksum, high
        // byte first.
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

    /**
     * Does nothing while a worker is running; the finally block in the worker clears running, so a
     * later step can launch a new one.
     */
    private void startWorker() {
        if (running) {
            return;
        }

        cancelled = false;
        running = true;
        // Copies the targets into finals, so the worker keeps the values from launch time even if
        // the fields change afterwards.
        final int mapId = targetMap;
        final int level = targetLevel;
        final boolean secondary = hasSecondary;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GameState2.currentMap != mapId) {
                        try {
                            // Errors are swallowed so the finally block still clears running.
                            GameState2.setMap(mapId);
                        } catch (Throwable ignored) {
                        }
                    }
                    // Level tracking runs only if nothing cancelled the worker, a level is
                    // required, the map has been reached and the level still differs.
                    if (!cancelled && secondary && GameState2.currentMap == mapId && GameState2.currentLevel != level) {
                        try {
                            new TargetTracker(level).run();
                        } catch (Throwable ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                } finally {
                    running = false;
                }
            }
        });
        // As a daemon thread, the worker does not keep the JVM alive on its own.
        worker.setDaemon(true);
        worker.start();
    }

    private void cancel(String message) {
        // Acts only on a worker that is still running; it sets cancelled, resets
        // GameState2.aborted and interrupts the thread.
        if (worker == null || !running) {
            return;
        }

        cancelled = true;
        GameState2.aborted = false;
        try {
            worker.interrupt();
        } catch (Throwable ignored) {
        }
    }

    private boolean isAtTarget() {
        // With no level target, any level on the target map counts as arrival.
        return GameState2.currentMap == targetMap
                && (!hasSecondary || GameState2.currentLevel == targetLevel);
    }

    public void prepare() {
        super.reset();
        int firstTarget = SettingsStore2.routeId;
        // A routeId of -1 means the current map is the target.
        targetMap = firstTarget == -1 ? (int) GameState2.currentMap : firstTarget;
        // Any routeIds with more than one entry, or a single entry other than -1, make the first
        // entry the level target; {5} gives level 5, while {-1} or null keeps the current level
        // and needs no level match.
        if (SettingsStore2.routeIds != null && SettingsStore2.routeIds.length > 1) {
            targetLevel = SettingsStore2.routeIds[0];
            hasSecondary = true;
        } else if (SettingsStore2.routeIds != null && SettingsStore2.routeIds.length == 1 && SettingsStore2.routeIds[0] != -1) {
            targetLevel = SettingsStore2.routeIds[0];
            hasSecondary = true;
        } else {
            targetLevel = GameState2.currentLevel;
            hasSecondary = false;
        }
        // These two flags never both hold: with an empty pending list both are false, and
        // otherwise isAvailable chooses one of them.
        hasQueue = World.pendingList.size() > 0 && Connection.isAvailable();
        queued = World.pendingList.size() > 0 && !hasQueue;
        startTime = System.currentTimeMillis();
        finished = false;
    }

    private static void initMessages() {
        cancelMessage = decodeString(new byte[]{});
        finishMessage = decodeString(new byte[]{});
        failPrefix = decodeString(new byte[]{-43, -126, 0, 69, -42, -97, -74, 82, -52, -93, 45, -99, 89, -44, -26, 31, -38, 82, -34, -99, 54, -49, 21, 83, -111, -16, 5, 34, 32, 7, -48, -97, 24, 70, 32});
        startMessagePrefix = decodeString(new byte[]{});
        enteredPrefix = decodeString(new byte[]{});
        arrivePrefix = decodeString(new byte[]{});
        toStringPrefix = decodeString(new byte[]{});
        secondaryPrefix = decodeString(new byte[]{});
    }

    @Override
    protected void step() {
        if (finished) {
            return;
        }

        Player player;
        if ((player = Player.getInstance()) == null) {
            return;
        }
        // When checkPlayer reports true, stop the worker and mark the connection inactive if the
        // map is open or closed, active otherwise.
        if (Connection.checkPlayer(player)) {
            cancel(cancelMessage);
            if (GameState2.isOpen(GameState2.currentMap) || GameState2.isClosed(GameState2.currentMap)) {
                Connection.setActive(false);
                return;
            }
            Connection.setActive(true);
            return;
        }

        if (isAtTarget()) {
            cancel(finishMessage);
            finished = true;
            if (queued) {
                // Queued entries could not be handled, so this reports the map with a closing
                // parenthesis and skips the handover.
                AutoPlayer.sendChat(failPrefix + targetMap + ")");
                AutoPlayer.currentScreen = null;
                return;
            }

            AutoPlayer.currentScreen = null;
            AutoPlayer.moveTo(-1, targetMap);
            SettingsStore2.applyOverride();
            ((Connection) AutoPlayer.itemRegistry).targetLevel = hasSecondary ? targetLevel : (int) GameState2.currentLevel;
            if (hasQueue) {
                AutoPlayer.itemRegistry.inGroup = true;
                // Sends "prefix map level delay" built from the registry's own values after moveTo
                // and applyOverride have updated them.
                MessageSender.getInstance().sendStringQ(startMessagePrefix + ((Connection) AutoPlayer.itemRegistry).targetMap + " " + ((Connection) AutoPlayer.itemRegistry).targetLevel + " " + AutoPlayer.itemRegistry.inputDelayMs);
                AutoPlayer.sendChat(enteredPrefix + targetMap);
                return;
            }

            AutoPlayer.sendChat(arrivePrefix + targetMap);
            return;
        }

        // Starts a worker whenever none is running, including after one has ended without reaching
        // the target.
        if (!running) {
            startWorker();
        }
    }

    static {
        // Loads every message before the first instance can call toString or step.
        initMessages();
    }
}

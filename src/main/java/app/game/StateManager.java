package app.game;

/**
 * Sleep, log and session helpers shared by the bot tasks and the connection code.
 * Callers also reach it as Log, DebugLog, GameManager and SpinLock.
 */
public final class StateManager {
    // Bot task parked while the session is being re-established; handed back after login.
    public static AutoPlayer2 pendingState;
    // True while the reconnect runner (BotRunner) is working.
    public static volatile boolean started;
    /**
     * Never cleared here: once set, all later log output is dropped.
     */
    private static boolean outputSuppressed;
    /**
     * Private and never notified in this class, so waitForMillis lasts the full time unless
     * interrupted or woken spuriously.
     */
    private static final Object monitor = new Object();

    public static void sleepMillis(long millis) {
        try {
            // An interrupt ends the sleep early without an exception.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static void sleepQuietly(long millis) {
        sleepMillis(millis);
    }

    // Waits on the shared monitor for at most the given time.
    public static void waitForMillis(long millis) {
        synchronized (monitor) {
            try {
                monitor.wait(millis);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void suppressOutput() {
        outputSuppressed = true;
    }

    public static void log(String message) {
        if (!outputSuppressed) {
            System.out.println(message);
        }
    }

    public static void write(String message) {
        log(message);
    }

    public static void print(String message) {
        log(message);
    }

    // Returns the number in text, or -1 when text is not a number.
    public static int parseIntOrNegative(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // Flips an on/off option, stores it (1 on, -1 off) under key and reports it in the chat.
    public static boolean updateRecordStore(boolean value, String key, String label) {
        // Takes the current state and returns the new one. A missing key reads -1, so off is the
        // default.
        boolean enabled = !value;
        RMS.saveInt(key, enabled ? 1 : -1);
        AutoPlayer.sendMessage(label + (enabled ? StringConstants.onText : StringConstants.offText));
        return enabled;
    }

    public static Player findPlayerByName(String name) {
        for (int i = 0; i < World.players.size(); i++) {
            Player player = (Player) World.players.elementAt(i);
            // The first player whose name matches exactly, case-sensitive.
            if (player != null && player.name != null && player.name.equals(name)) {
                return player;
            }
        }
        return null;
    }

    // True when an item of the given type lies on the ground of the current map.
    public static boolean hasEntryWithId(int id) {
        for (int i = 0; i < World.movements.size(); i++) {
            Movement item = (Movement) World.movements.elementAt(i);
            if (item != null && item.type != null && item.type.id == id) {
                return true;
            }
        }
        return false;
    }

    // Makes target the current target of the bot, clearing the other targets.
    public static void resetSession(Player target) {
        AutoPlayer2.setTarget(target);
    }

    // Starts the reconnect runner once; a running bot task is parked until the login is done.
    public static synchronized void startBackgroundThread() {
        if (started) {
            return;
        }
        // Set before the thread starts, and the method is synchronized, so only one runner is
        // started.
        started = true;
        if (AutoPlayer.currentScreen != null) {
            // Parking the task keeps the bot idle while the session is down.
            pendingState = AutoPlayer.currentScreen;
            AutoPlayer.currentScreen = null;
        }
        new Thread(new BotRunner()).start();
    }

    // Called by the reconnect runner once the game scene is back: the parked task goes on. With no
    // task parked, the bot waits at home and keeps the session alive (ReconnectTask).
    public static void restoreSession() {
        // A parked task takes precedence; a task set in the meantime is kept and no ReconnectTask
        // is pushed.
        if (pendingState != null) {
            AutoPlayer.currentScreen = pendingState;
            pendingState = null;
        } else if (AutoPlayer.currentScreen == null) {
            ReconnectTask task = new ReconnectTask();
            task.prepare();
            AutoPlayer.pushScreen(task);
        }
    }

    // Reconnects when a bot task was running and resuming is on; otherwise only logs the state.
    public static void resumeOrLog() {
        if ((AutoPlayer.currentScreen != null || pendingState != null) && AutoPlayer.autoRestart && !started) {
            startBackgroundThread();
            return;
        }
        log(String.valueOf(started));
    }

    // ReaderTask: the link dropped after the session had been running. With no reconnect started, the
    // bot's task and loop stop (the loop starts again in the next world) and the login menu shows, as
    // after a failed connect.
    public static void onConnectionLost() {
        resumeOrLog();
        // Checked after resumeOrLog: if a runner was started, the parked task is kept and nothing
        // is stopped.
        if (!started) {
            AutoPlayer.currentScreen = null;
            AutoPlayer.instance.stop();
            ServerLink.getInstance().listener.onConnectionFailed();
        }
    }

    // Persists the bot settings.
    public static void saveSettings() {
        AutoPlayer.saveSettings();
    }
}

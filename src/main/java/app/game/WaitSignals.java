package app.game;

/**
 * Timed waits of the bot tasks on one shared monitor (callers also name it Display2). The waits
 * that return a boolean return true when woken before their time ran out.
 */
public final class WaitSignals {
    private static final Object lock = new Object();
    // Set by the tasks while they send a request whose answer they wait for.
    public static boolean enabled = false;
    private static boolean flaggedWait = false;

    // Waits the given time; returns true when woken before it ran out.
    public static boolean waitFor(long millis) {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < millis;
    }

    public static void pause(long millis) {
        waitFor(millis);
    }

    public static void awaitSignal() {
        waitFor(2000L);
    }

    public static boolean awaitDefault() {
        return waitFor(2000L);
    }

    public static boolean hasResponse() {
        return waitFor(2000L);
    }

    public static boolean waitElapsedCheck() {
        return waitFor(5000L);
    }

    public static boolean awaitLongSignal() {
        return waitFor(7000L);
    }

    // Waits until patchFields() is called, at most 10 seconds.
    public static boolean awaitFlagged() {
        flaggedWait = true;
        return waitFor(10000L);
    }

    // Wakes the wait of awaitFlagged().
    public static void patchFields() {
        if (flaggedWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            flaggedWait = false;
        }
    }
}

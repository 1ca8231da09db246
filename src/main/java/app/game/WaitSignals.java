package app.game;

/**
 * Timed waits of the bot tasks (callers also name it Display2). Each kind of wait has its own monitor
 * and flag, and Device wakes it when the answer it waits for arrives: the bag (or store, merge) answer
 * wakes waitFor/awaitSignal/awaitDefault, a panel or equipment answer waitElapsedCheck/awaitSignal, an
 * npc's answer to a talk or a dialog line awaitSignal, the stats answer awaitLongSignal, the ground
 * items hasResponse, and LevelTask2.parseLevel awaitFlagged. The waits that return a boolean return
 * true when woken before their time ran out.
 */
public final class WaitSignals {
    private static final Object bagLock = new Object();
    private static final Object panelLock = new Object();
    private static final Object statsLock = new Object();
    private static final Object responseLock = new Object();
    private static final Object flaggedLock = new Object();
    private static final Object pauseLock = new Object();
    private static final Object signalLock = new Object();
    // Set by the tasks while they send a request whose answer they wait for.
    public static boolean enabled = false;
    private static boolean flaggedWait = false;
    private static boolean bagWait = false;
    private static boolean panelWait = false;
    private static boolean statsWait = false;
    private static boolean signalWait = false;
    private static boolean responseWait = false;

    /**
     * Returns true when it comes back before millis ran out. Since only elapsed time is measured,
     * a notify, a spurious return or an interrupt all count alike. Example: a 2000 ms wait woken
     * at 300 ms returns true; one that runs the full 2000 returns false.
     */
    private static boolean waitOn(Object lock, long millis) {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                // wait(0) would have no limit; every caller here passes a positive time.
                lock.wait(millis);
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < millis;
    }

    private static void wake(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    // Waits the given time for the bag's answer; returns true when woken before it ran out.
    public static boolean waitFor(long millis) {
        bagWait = true;
        return waitOn(bagLock, millis);
    }

    /**
     * Nothing in this class wakes pauseLock, so a pause runs its full time unless the thread is
     * interrupted.
     */
    public static void pause(long millis) {
        waitOn(pauseLock, millis);
    }

    // Waits for the bag or the panel, whichever answers the request before it.
    public static void awaitSignal() {
        signalWait = true;
        waitOn(signalLock, 2000L);
    }

    public static boolean awaitDefault() {
        bagWait = true;
        return waitOn(bagLock, 2000L);
    }

    public static boolean hasResponse() {
        responseWait = true;
        return waitOn(responseLock, 2000L);
    }

    public static boolean waitElapsedCheck() {
        panelWait = true;
        return waitOn(panelLock, 5000L);
    }

    public static boolean awaitLongSignal() {
        statsWait = true;
        return waitOn(statsLock, 7000L);
    }

    // Waits until patchFields() is called, at most 10 seconds.
    public static boolean awaitFlagged() {
        flaggedWait = true;
        return waitOn(flaggedLock, 10000L);
    }

    // Wakes the wait of awaitFlagged().
    public static void patchFields() {
        // The flag makes a release with no waiter do nothing. It is cleared after the wake, so a
        // second answer before the next wait is ignored.
        if (flaggedWait) {
            wake(flaggedLock);
            flaggedWait = false;
        }
    }

    // The bag (or store, merge result) arrived.
    public static void releaseBag() {
        if (bagWait) {
            wake(bagLock);
            bagWait = false;
        }
        // Every bag answer also wakes awaitSignal(), so that wait ends on a bag, panel or npc
        // answer, whichever comes first.
        releaseSignal();
    }

    // An npc's answer, a dialog line (or the bag, a panel) arrived: wakes awaitSignal().
    public static void releaseSignal() {
        if (signalWait) {
            wake(signalLock);
            signalWait = false;
        }
    }

    // A panel, equipment or upgrade answer arrived.
    public static void releasePanel() {
        if (panelWait) {
            wake(panelLock);
            panelWait = false;
        }
        releaseSignal();
    }

    // The ground items arrived again (after a pick up): wakes hasResponse().
    public static void releaseResponse() {
        if (responseWait) {
            wake(responseLock);
            responseWait = false;
        }
    }

    // The stats answer arrived.
    public static void releaseStats() {
        if (statsWait) {
            wake(statsLock);
            statsWait = false;
        }
    }
}

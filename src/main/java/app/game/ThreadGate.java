/*
 * Provides static timed gates, each letting one thread block until another thread releases it or a
 * timeout passes. Five waits share one monitor and each has its own flag: the waiter sets its flag
 * and loops on wait with the remaining time until the flag clears or the time runs out. The
 * matching release clears that flag and wakes everyone waiting on the monitor, so each waiter
 * checks its own flag again. The alt gate uses its own monitor with a single wait and no flag
 * loop. A release made while its flag is clear does nothing, so a release that comes before its
 * wait is lost.
 */
package app.game;

public final class ThreadGate {
    /**
     * The monitor shared by the five flagged waits and sleepOnLock.
     */
    private static Object lock = new Object();
    private static final Object altLock = new Object();
    /**
     * Each flag stays true while its wait is pending, and its release only acts while the flag is
     * set.
     */
    private static boolean fiveSecondWait = false;
    private static boolean sevenSecondWait = false;
    private static boolean tenSecondWait = false;
    private static boolean altLockWait = false;
    private static boolean twoSecondWait = false;
    private static boolean pauseWait = false;

    public static void releaseFiveSecondWait() {
        if (fiveSecondWait) {
            synchronized (lock) {
                fiveSecondWait = false;
                lock.notifyAll();
            }
        }
    }

    // Returns true when its own release woke it before the timeout ran out; the release of another wait on
    // the same lock wakes it too, and it waits on.
    public static boolean waitFiveSeconds() {
        fiveSecondWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                // The remaining time is recomputed from the start, for example a wake at 1200 ms
                // caused by another release waits 3800 ms more.
                for (long left = 5000; fiveSecondWait && left > 0; left = t + 5000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        // An interrupt also ends the wait early, and the call then returns true if less than 5000
        // ms have passed.
        if (System.currentTimeMillis() - t < 5000) {
            return true;
        }
        return false;
    }

    public static void releaseSevenSecondWait() {
        if (sevenSecondWait) {
            synchronized (lock) {
                sevenSecondWait = false;
                lock.notifyAll();
            }
        }
    }

    public static boolean waitSevenSeconds() {
        sevenSecondWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 7000; sevenSecondWait && left > 0; left = t + 7000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - t < 7000) {
            return true;
        }
        return false;
    }

    public static void releaseTenSecondWait() {
        if (tenSecondWait) {
            synchronized (lock) {
                tenSecondWait = false;
                lock.notifyAll();
            }
        }
    }

    public static boolean waitTenSeconds() {
        tenSecondWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 10000; tenSecondWait && left > 0; left = t + 10000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - t < 10000) {
            return true;
        }
        return false;
    }

    public static void releaseAltWait() {
        if (altLockWait) {
            synchronized (altLock) {
                altLock.notifyAll();
            }
            // The flag is cleared after the notify and outside the monitor.
            altLockWait = false;
        }
    }

    public static boolean waitOnAltLock() {
        altLockWait = true;
        long t = System.currentTimeMillis();
        synchronized (altLock) {
            try {
                // Any notify on altLock ends this single wait early and makes the call return
                // true.
                altLock.wait(5000);
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - t < 5000) {
            return true;
        }
        return false;
    }

    public static void releaseTwoSecondWait() {
        if (twoSecondWait) {
            synchronized (lock) {
                twoSecondWait = false;
                lock.notifyAll();
            }
        }
    }

    public static boolean waitTwoSeconds() {
        twoSecondWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 2000; twoSecondWait && left > 0; left = t + 2000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - t < 2000) {
            return true;
        }
        return false;
    }

    public static void releasePause() {
        if (pauseWait) {
            synchronized (lock) {
                pauseWait = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Works like the two-second wait on its own flag, but returns nothing.
     */
    public static void pause() {
        pauseWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 2000; pauseWait && left > 0; left = t + 2000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    // Names the AutoPlayer pieces use for the same waits.
    public static boolean waitForResult() {
        return waitOnAltLock();
    }

    public static boolean waitForMenu() {
        return waitTwoSeconds();
    }

    public static void waitForPurchase() {
        pause();
    }

    public static void releaseAll() {
        // Clears all five flags on the shared monitor and wakes every waiter, so all of them
        // return early; the alt gate is not touched.
        synchronized (lock) {
            pauseWait = false;
            twoSecondWait = false;
            sevenSecondWait = false;
            fiveSecondWait = false;
            tenSecondWait = false;
            lock.notifyAll();
        }
    }

    public static void sleepOnLock() {
        synchronized (lock) {
            try {
                // Having no flag, this wait is cut short by any release on the shared monitor,
                // including releases meant for the other waits.
                lock.wait(2000);
            } catch (InterruptedException e) {
            }
        }
    }
}

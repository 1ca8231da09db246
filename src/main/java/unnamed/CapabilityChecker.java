/*
 * Provides static timed waits that another thread can cut short. Each flagged wait sets its own
 * pending flag, then waits on the shared lock until the matching notify method clears that flag or
 * its period runs out, and returns true when it ended before the full period. Every notify on lock
 * wakes all waiters, so each wait loop rechecks its own flag and goes back to waiting for the time
 * left; a notify meant for a different wait does not end it. The alternate five-second pair uses
 * altLock and its own flag, which resetWaits does not touch.
 */
package unnamed;

public final class CapabilityChecker {
    private static boolean gatedWaitPending;
    private static boolean twoSecondWaitPending = false;
    private static boolean sevenSecondWaitPending;
    private static boolean fiveSecondWaitPending;
    private static boolean tenSecondWaitPending;
    /**
     * Shared monitor for every flagged wait, for waitBriefly and for resetWaits.
     */
    private static Object lock;
    private static final Object altLock;
    private static boolean altFiveSecondWaitPending;
    static {
        gatedWaitPending = false;
        sevenSecondWaitPending = false;
        fiveSecondWaitPending = false;
        tenSecondWaitPending = false;
        lock = new Object();
        altLock = new Object();
        altFiveSecondWaitPending = false;
    }

    /**
     * Does nothing unless a ten-second wait has set its flag. The loop in waitTenSeconds exits
     * only because the flag is cleared under the lock, since notifyAll alone would send it back to
     * waiting.
     */
    public static void notifyIfTenSecondWait() {
        if (tenSecondWaitPending) {
            synchronized (lock) {
                tenSecondWaitPending = false;
                lock.notifyAll();
            }
        }
    }

    public static void notifyIfGatedWait() {
        if (gatedWaitPending) {
            synchronized (lock) {
                gatedWaitPending = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Example: started at time t, a call to notifyIfFiveSecondWait at t+1200 ms ends the loop and
     * this returns true. With no notify the loop stops once left is 0 or less, and it returns
     * false. An interrupt also ends the wait, and the result then depends only on the time that
     * has passed.
     */
    public static boolean waitFiveSeconds() {
        fiveSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                // left is worked out again from the start time after each wakeup, so waking for
                // another wait's notify does not restart the five seconds. The left > 0 test also
                // keeps a zero from reaching wait, which would treat it as no timeout.
                for (long left = 5000; fiveSecondWaitPending && left > 0; left = time + 5000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 5000;
    }

    /**
     * Same loop as waitFiveSeconds, with a 10000 ms period, tenSecondWaitPending, and
     * notifyIfTenSecondWait to end it early.
     */
    public static boolean waitTenSeconds() {
        tenSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 10000; tenSecondWaitPending && left > 0; left = time + 10000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 10000;
    }

    /**
     * Same loop as waitFiveSeconds, with a 2000 ms period, twoSecondWaitPending, and
     * notifyIfTwoSecondWait to end it early.
     */
    public static boolean waitTwoSeconds() {
        twoSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 2000; twoSecondWaitPending && left > 0; left = time + 2000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 2000;
    }

    /**
     * Clears every flag guarded by lock and wakes all its waiters, so each flagged wait in
     * progress ends early and returns true. altFiveSecondWaitPending is left as it is.
     */
    public static void resetWaits() {
        synchronized (lock) {
            gatedWaitPending = false;
            twoSecondWaitPending = false;
            sevenSecondWaitPending = false;
            fiveSecondWaitPending = false;
            tenSecondWaitPending = false;
            lock.notifyAll();
        }
    }

    /**
     * Waits up to 2000 ms with no flag, so any notifyAll on lock ends it, whether from a notify
     * method or from resetWaits.
     */
    public static void waitBriefly() {
        synchronized (lock) {
            try {
                lock.wait(2000);
            } catch (InterruptedException exception) {}
        }
    }

    /**
     * Wakes waiters on altLock. The flag is cleared after the notify and outside the lock.
     */
    public static void notifyIfAltWait() {
        if (altFiveSecondWaitPending) {
            synchronized (altLock) {
                altLock.notifyAll();
            }
            altFiveSecondWaitPending = false;
        }
    }

    /**
     * Same loop as waitFiveSeconds, with a 7000 ms period, sevenSecondWaitPending, and
     * notifyIfSevenSecondWait to end it early.
     */
    public static boolean waitSevenSeconds() {
        sevenSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 7000; sevenSecondWaitPending && left > 0; left = time + 7000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 7000;
    }

    public static void notifyIfTwoSecondWait() {
        if (twoSecondWaitPending) {
            synchronized (lock) {
                twoSecondWaitPending = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Makes a single wait with no flag recheck, so it ends on the first return from wait. It
     * returns true when less than 5000 ms passed.
     */
    public static boolean waitAltFiveSeconds() {
        altFiveSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (altLock) {
            try {
                altLock.wait(5000);
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 5000;
    }

    public static void notifyIfSevenSecondWait() {
        if (sevenSecondWaitPending) {
            synchronized (lock) {
                sevenSecondWaitPending = false;
                lock.notifyAll();
            }
        }
    }

    public static void notifyIfFiveSecondWait() {
        if (fiveSecondWaitPending) {
            synchronized (lock) {
                fiveSecondWaitPending = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Same loop as waitTwoSeconds, but it uses gatedWaitPending, which notifyIfGatedWait clears,
     * and it returns no result.
     */
    public static void markAndWaitTwoSeconds() {
        gatedWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                for (long left = 2000; gatedWaitPending && left > 0; left = time + 2000 - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException exception) {}
        }
    }
}

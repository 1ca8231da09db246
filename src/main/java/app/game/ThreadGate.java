package app.game;

public final class ThreadGate {
    private static Object lock = new Object();
    private static final Object altLock = new Object();
    private static boolean fiveSecondWait = false;
    private static boolean sevenSecondWait = false;
    private static boolean tenSecondWait = false;
    private static boolean altLockWait = false;
    private static boolean twoSecondWait = false;
    private static boolean pauseWait = false;

    public static void releaseFiveSecondWait() {
        if (fiveSecondWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            fiveSecondWait = false;
        }
    }

    // Returns true when woken before the timeout ran out.
    public static boolean waitFiveSeconds() {
        fiveSecondWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(5000);
            } catch (InterruptedException e) {
            }
        }
        if (System.currentTimeMillis() - t < 5000) {
            return true;
        }
        return false;
    }

    public static void releaseSevenSecondWait() {
        if (sevenSecondWait) {
            synchronized (lock) {
                lock.notifyAll();
            }
            sevenSecondWait = false;
        }
    }

    public static boolean waitSevenSeconds() {
        sevenSecondWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(7000);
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
                lock.notifyAll();
            }
            tenSecondWait = false;
        }
    }

    public static boolean waitTenSeconds() {
        tenSecondWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(10000);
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
            altLockWait = false;
        }
    }

    public static boolean waitOnAltLock() {
        altLockWait = true;
        long t = System.currentTimeMillis();
        synchronized (altLock) {
            try {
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
                lock.notifyAll();
            }
            twoSecondWait = false;
        }
    }

    public static boolean waitTwoSeconds() {
        twoSecondWait = true;
        long t = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(2000);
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
                lock.notifyAll();
            }
            pauseWait = false;
        }
    }

    public static void pause() {
        pauseWait = true;
        synchronized (lock) {
            try {
                lock.wait(2000);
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
        synchronized (lock) {
            lock.notifyAll();
        }
        pauseWait = false;
        twoSecondWait = false;
        sevenSecondWait = false;
        fiveSecondWait = false;
    }

    public static void sleepOnLock() {
        synchronized (lock) {
            try {
                lock.wait(2000);
            } catch (InterruptedException e) {
            }
        }
    }
}

package unnamed;

public final class CapabilityChecker {
    private static boolean gatedWaitPending;
    private static boolean twoSecondWaitPending = false;
    private static boolean sevenSecondWaitPending;
    private static boolean fiveSecondWaitPending;
    private static boolean tenSecondWaitPending;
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

    public static void notifyIfTenSecondWait() {
        if (tenSecondWaitPending) {
            synchronized (lock) {
                lock.notifyAll();
            }
            tenSecondWaitPending = false;
        }
    }

    public static void notifyIfGatedWait() {
        if (gatedWaitPending) {
            synchronized (lock) {
                lock.notifyAll();
            }
            gatedWaitPending = false;
        }
    }

    public static boolean waitFiveSeconds() {
        fiveSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(5000);
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 5000;
    }

    public static boolean waitTenSeconds() {
        tenSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(10000);
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 10000;
    }

    public static boolean waitTwoSeconds() {
        twoSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(2000);
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 2000;
    }

    public static void resetWaits() {
        synchronized (lock) {
            lock.notifyAll();
        }
        gatedWaitPending = false;
        twoSecondWaitPending = false;
        sevenSecondWaitPending = false;
        fiveSecondWaitPending = false;
    }

    public static void waitBriefly() {
        synchronized (lock) {
            try {
                lock.wait(2000);
            } catch (InterruptedException exception) {}
        }
    }

    public static void notifyIfAltWait() {
        if (altFiveSecondWaitPending) {
            synchronized (altLock) {
                altLock.notifyAll();
            }
            altFiveSecondWaitPending = false;
        }
    }

    public static boolean waitSevenSeconds() {
        sevenSecondWaitPending = true;
        long time = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(7000);
            } catch (InterruptedException exception) {}
        }
        return System.currentTimeMillis() - time < 7000;
    }

    public static void notifyIfTwoSecondWait() {
        if (twoSecondWaitPending) {
            synchronized (lock) {
                lock.notifyAll();
            }
            twoSecondWaitPending = false;
        }
    }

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
                lock.notifyAll();
            }
            sevenSecondWaitPending = false;
        }
    }

    public static void notifyIfFiveSecondWait() {
        if (fiveSecondWaitPending) {
            synchronized (lock) {
                lock.notifyAll();
            }
            fiveSecondWaitPending = false;
        }
    }

    public static void markAndWaitTwoSeconds() {
        gatedWaitPending = true;
        synchronized (lock) {
            try {
                lock.wait(2000);
            } catch (InterruptedException exception) {}
        }
    }
}

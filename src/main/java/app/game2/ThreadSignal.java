package app.game2;

/**
 * Timed waits on shared monitors. Each wait sets its own flag so that the
 * matching wake method only notifies when someone is waiting; the boolean
 * waits return true when woken before the timeout ran out.
 */
public final class ThreadSignal
{
    private static final Object altLock = new Object();
    private static Object lock = new Object();
    private static boolean flagWaiting = false;
    private static boolean shortWaiting = false;
    private static boolean longWaiting = false;
    private static boolean releaseWaiting = false;
    private static boolean wakePending = false;
    private static boolean altWaiting = false;
    
    public static void wakeFlagWaiter()
    {
        if (flagWaiting)
        {
            synchronized (lock) { lock.notifyAll(); }
            flagWaiting = false;
        }
    }
    
    public static void wakeShortWaiter()
    {
        if (shortWaiting)
        {
            synchronized (lock) { lock.notifyAll(); }
            shortWaiting = false;
        }
    }
    
    public static void wakeLongWaiter()
    {
        if (longWaiting)
        {
            synchronized (lock) { lock.notifyAll(); }
            longWaiting = false;
        }
    }
    
    public static void wakeReleaseWaiter()
    {
        if (releaseWaiting)
        {
            synchronized (lock) { lock.notifyAll(); }
            releaseWaiting = false;
        }
    }
    
    public static void wakePendingWaiter()
    {
        if (wakePending)
        {
            synchronized (lock) { lock.notifyAll(); }
            wakePending = false;
        }
    }
    
    public static void wakeAltLock()
    {
        if (altWaiting)
        {
            synchronized (altLock) { altLock.notifyAll(); }
            altWaiting = false;
        }
    }
    
    public static void waitWithFlag()
    {
        flagWaiting = true;
        synchronized (lock)
        {
            try { lock.wait(2000L); } catch (InterruptedException ignore) {}
        }
    }
    
    public static boolean waitLong()
    {
        longWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { lock.wait(7000L); } catch (InterruptedException ignore) {}
        }
        return System.currentTimeMillis() - start < 7000L;
    }
    
    public static boolean waitShort()
    {
        shortWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { lock.wait(2000L); } catch (InterruptedException ignore) {}
        }
        return System.currentTimeMillis() - start < 2000L;
    }
    
    public static boolean waitRelease()
    {
        releaseWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { lock.wait(5000L); } catch (InterruptedException ignore) {}
        }
        return System.currentTimeMillis() - start < 5000L;
    }
    
    public static boolean waitPending()
    {
        wakePending = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { lock.wait(10000L); } catch (InterruptedException ignore) {}
        }
        return System.currentTimeMillis() - start < 10000L;
    }
    
    public static boolean waitAltLock()
    {
        altWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (altLock)
        {
            try { altLock.wait(5000L); } catch (InterruptedException ignore) {}
        }
        return System.currentTimeMillis() - start < 5000L;
    }
    
    public static void waitBrief()
    {
        synchronized (lock)
        {
            try { lock.wait(2000L); } catch (InterruptedException ignore) {}
        }
    }
    
    public static void resetAll()
    {
        synchronized (lock)
        {
            lock.notifyAll();
        }
        flagWaiting = false;
        shortWaiting = false;
        longWaiting = false;
        releaseWaiting = false;
    }
}

/*
 * Lets one thread block until another signals it or a fixed time passes. Five wait kinds share
 * lock, each with its own flag: 2 seconds for the flag and short waits, 7 for long, 5 for release
 * and 10 for pending. waitAltLock uses its own monitor for up to 5 seconds, and waitBrief waits 2
 * seconds on lock with no flag. resetAll releases every flagged wait on lock at once.
 */
package app.game2;

/**
 * Timed waits on shared monitors. Each wait sets its own flag so that the
 * matching wake method only notifies when someone is waiting, and clears it;
 * a wake of another wait on the same monitor does not end a wait, which waits
 * on until its own flag is cleared. The boolean waits return true when their
 * own wake came before the timeout ran out.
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
    
    /**
     * The flag is checked before locking, here and in the other wake methods, so a wake that comes
     * before the matching wait has set its flag has no effect.
     */
    public static void wakeFlagWaiter()
    {
        if (flagWaiting)
        {
            synchronized (lock) { flagWaiting = false; lock.notifyAll(); }
        }
    }
    
    public static void wakeShortWaiter()
    {
        if (shortWaiting)
        {
            synchronized (lock) { shortWaiting = false; lock.notifyAll(); }
        }
    }
    
    public static void wakeLongWaiter()
    {
        if (longWaiting)
        {
            synchronized (lock) { longWaiting = false; lock.notifyAll(); }
        }
    }
    
    public static void wakeReleaseWaiter()
    {
        if (releaseWaiting)
        {
            synchronized (lock) { releaseWaiting = false; lock.notifyAll(); }
        }
    }
    
    public static void wakePendingWaiter()
    {
        if (wakePending)
        {
            synchronized (lock) { wakePending = false; lock.notifyAll(); }
        }
    }
    
    /**
     * Notifies first and then clears the flag, outside the monitor.
     */
    public static void wakeAltLock()
    {
        if (altWaiting)
        {
            synchronized (altLock) { altLock.notifyAll(); }
            altWaiting = false;
        }
    }
    
    /**
     * The remaining time is recomputed from the start on each pass, so spurious or unrelated
     * wakeups never stretch the total wait past 2 seconds. An interrupt ends the wait early
     * without an error.
     */
    public static void waitWithFlag()
    {
        flagWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { for (long left = 2000L; flagWaiting && left > 0; left = start + 2000L - System.currentTimeMillis()) lock.wait(left); } catch (InterruptedException ignore) {}
        }
    }
    
    public static boolean waitLong()
    {
        longWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { for (long left = 7000L; longWaiting && left > 0; left = start + 7000L - System.currentTimeMillis()) lock.wait(left); } catch (InterruptedException ignore) {}
        }
        // The result depends only on elapsed time, so an interrupt before 7 seconds also returns
        // true.
        return System.currentTimeMillis() - start < 7000L;
    }
    
    public static boolean waitShort()
    {
        shortWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { for (long left = 2000L; shortWaiting && left > 0; left = start + 2000L - System.currentTimeMillis()) lock.wait(left); } catch (InterruptedException ignore) {}
        }
        return System.currentTimeMillis() - start < 2000L;
    }
    
    public static boolean waitRelease()
    {
        releaseWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { for (long left = 5000L; releaseWaiting && left > 0; left = start + 5000L - System.currentTimeMillis()) lock.wait(left); } catch (InterruptedException ignore) {}
        }
        return System.currentTimeMillis() - start < 5000L;
    }
    
    public static boolean waitPending()
    {
        wakePending = true;
        long start = System.currentTimeMillis();
        synchronized (lock)
        {
            try { for (long left = 10000L; wakePending && left > 0; left = start + 10000L - System.currentTimeMillis()) lock.wait(left); } catch (InterruptedException ignore) {}
        }
        return System.currentTimeMillis() - start < 10000L;
    }
    
    /**
     * There is no flag loop here: any notify on altLock, or an interrupt, ends the wait.
     */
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
    
    /**
     * Ends on any notify of lock, whether from a wake method or resetAll, or after 2 seconds.
     */
    public static void waitBrief()
    {
        synchronized (lock)
        {
            try { lock.wait(2000L); } catch (InterruptedException ignore) {}
        }
    }
    
    /**
     * Clears all five lock flags and wakes every waiter on lock, so their loops exit; altWaiting
     * and waitAltLock are not affected.
     */
    public static void resetAll()
    {
        synchronized (lock)
        {
            flagWaiting = false;
            shortWaiting = false;
            longWaiting = false;
            releaseWaiting = false;
            wakePending = false;
            lock.notifyAll();
        }
    }
}

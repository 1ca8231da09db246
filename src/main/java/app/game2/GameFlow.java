/*
 * Background watchdog: start() records the time and launches one thread, which wakes every five
 * seconds and, 30 seconds after start(), sets GameState's cursor and last positions to -1, stops,
 * and may call GameManager.startRunner. The thread and the static methods share the volatile
 * running flag and timestamp, and reaching the login screen ends the thread early.
 */
package app.game2;

public final class GameFlow implements Runnable {
    private static volatile boolean running = false;
    private static Thread watchdogThread;
    private static volatile long lastActivity = 0;

    public static synchronized void start() {
        lastActivity = System.currentTimeMillis();
        running = true;
        // A thread still sleeping after stop() is reused, since running is true again when it
        // wakes and its loop carries on.
        if (watchdogThread == null || !watchdogThread.isAlive()) {
            watchdogThread = new Thread(new GameFlow());
            watchdogThread.start();
        }
    }

    public static synchronized void stop() {
        running = false;
        lastActivity = 0;
    }

    /** After 30 seconds without activity, resets the cursor and restarts the runner if needed. */
    public void run() {
        while (running) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                break;
            }
            if (!running) {
                break;
            }
            if (MainCanvas.currentScreen == GameState.loginScreenId) {
                stop();
                break;
            }
            long now = System.currentTimeMillis();
            // Checked every five seconds, so the timeout fires 30 to 35 seconds after start().
            if (now - lastActivity >= 30000) {
                try {
                    GameState.cursorX = -1;
                    GameState.cursorY = -1;
                    GameState.lastX = -1;
                    GameState.lastY = -1;
                } catch (Throwable ignored) {}
                stop();
                try {
                    // The runner is started only when there is something to answer, the player is
                    // logged in and GameManager is not busy; the thread exits either way.
                    boolean shouldAutoAnswer = AutoPlayer.currentScreen != null || GameManager.pendingState != null;
                    if (shouldAutoAnswer && Player.loggedIn && !GameManager.busy) {
                        GameManager.startRunner();
                    }
                    break;
                } catch (Throwable ignored) {
                    break;
                }
            }
        }
    }
}

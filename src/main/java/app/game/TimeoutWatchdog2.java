/*
 * Polls every 5 seconds until the current scene becomes World.instance, and acts if 30 seconds
 * pass since start4 without that happening. On timeout it clears World's pending map, zone and
 * position, and may start StateManager's background thread. If that thread is still not started,
 * it disconnects and reports a failed connection. start4 and stop share the volatile running flag
 * and timestamp with the thread.
 */
package app.game;

public final class TimeoutWatchdog2 implements Runnable {
    private static volatile long lastActivity = 0;
    private static volatile boolean running = false;
    private static Thread thread;

    public static synchronized void start4() {
        lastActivity = System.currentTimeMillis();
        running = true;
        // If stop and then start4 run while the old thread is still in its sleep, that thread sees
        // running true again and carries on, so no second thread is started.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new TimeoutWatchdog2());
            thread.start();
        }
    }

    public static synchronized void stop() {
        running = false;
        lastActivity = 0;
    }

    @Override
    public void run() {
        while(running) {
        	try {
        		Thread.sleep(5000L);
        	} catch (InterruptedException e) {
        		return;
        	}
        	if (!running) {
        		break;
        	}
        	// Reaching World ends the watchdog without touching any pending state.
        	if (GameScreen.currentScene == World.instance) {
        		stop();
        		break;
        	}
        	// Gives up after 30 seconds without activity
        	if (System.currentTimeMillis() - lastActivity >= 30000L) {
        		try {
        			World.pendingMapId = -1;
        			World.pendingZoneId = -1;
        			World.pendingX = -1;
        			World.pendingY = -1;
        			} catch (Throwable e) {
        				}
        				stop();
        				try {
        					boolean hasPendingWork = AutoPlayer.currentScreen != null || StateManager.pendingState != null;
        					// Restarts only when there is something to resume, auto-restart is on,
        					// and the state thread is not already running.
        					if (hasPendingWork && AutoPlayer.autoRestart && !StateManager.started) {
        						StateManager.startBackgroundThread();
        						}
        					// no reconnect started: the choice is dropped, back to the login menu as after a failed connect
        					if (!StateManager.started) {
        						ServerLink.getInstance().disconnect();
        						ServerLink.getInstance().listener.onConnectionFailed();
        					}
        				} catch (Throwable e) {
        					}
        					break;
        					} else {
        						continue;
        						}
        						}
    }
}

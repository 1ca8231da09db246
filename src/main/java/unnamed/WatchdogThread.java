package unnamed;

/**
 * Background watchdog that clears pending state after 30 seconds of inactivity
 * and restarts the session worker when needed.
 */
public final class WatchdogThread implements Runnable
{
	private static Thread thread;
	private static volatile boolean running = false;
	private static volatile long lastActivityTime = 0;

	/** Starts the watchdog thread, or resets the activity timer if already running. */
	public static synchronized void start()
	{
		lastActivityTime = System.currentTimeMillis();
		running = true;
		if (thread == null || !thread.isAlive())
		{
			thread = new Thread(new WatchdogThread());
			thread.start();
		}
	}

	/** Stops the watchdog thread from the caller's perspective. */
	public static synchronized void stop()
	{
		running = false;
		lastActivityTime = 0;
	}

	@Override
	public void run()
	{
		while (running)
		{
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				return;
			}

			if (!running)
			{
				return;
			}

			if (GameView.currentScene == GameState.instance)
			{
				stop();
				return;
			}

			long now = System.currentTimeMillis();
			long elapsed = now - lastActivityTime;
			if (elapsed < 30000)
			{
				continue;
			}

			try
			{
				GameState.pendingFirst = -1;
				GameState.pendingSecond = -1;
				GameState.pendingThird = -1;
				GameState.pendingFourth = -1;
			}
			catch (Throwable t)
			{
			}

			stop();
			try
			{
				boolean hasPendingToken = (AutoPlayer.currentScreen != null
					|| SessionManager.pendingSession != null);
				if (hasPendingToken && Player.autoLogin && !SessionManager.running)
				{
					SessionManager.startWorker();
				}
			}
			catch (Throwable t)
			{
			}
			return;
		}
	}
}

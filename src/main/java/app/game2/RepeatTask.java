/*
 * As a Runnable, repeatedly calls NetworkClient.sendByteCodeG with the owner's cost. It stops
 * after MenuCommands.delayValue sends, when the current screen is no longer a GameState, or when
 * AutoPlayer.countEmptySlots reports none.
 */
package app.game2;

public class RepeatTask implements Runnable {
	private Unit owner;
	private int iterations = 0;
	private long lastTick;

	public RepeatTask(Unit owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while ((this.iterations < MenuCommands.delayValue)
				&& ((MainCanvas.currentScreen instanceof GameState))) {
			if (AutoPlayer.countEmptySlots() > 0) {
				// lastTick starts at 0, so the first send goes out at once. After each send the
				// task sleeps refreshInterval and restamps lastTick.
				if (System.currentTimeMillis() - this.lastTick >= MenuCommands.refreshInterval) {
					NetworkClient.getInstance().sendByteCodeG(this.owner.cost);
					this.iterations += 1;
					Log.sleepQuietly(MenuCommands.refreshInterval);
					this.lastTick = System.currentTimeMillis();
				}
			} else
				return;
		}
	}
}

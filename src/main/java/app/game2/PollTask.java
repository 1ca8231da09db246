/*
 * Runnable that sends a Unit's cost repeatedly, at the MenuCommands refresh interval. It stops
 * after task.quantity sends, when the screen leaves GameState or when AutoPlayer reports no empty
 * slots.
 */
package app.game2;

public class PollTask implements Runnable {
	private Unit task;
	
	private long lastTime;

	PollTask(Unit task) {
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			int iteration = 0;

			do {
				if (!(MainCanvas.currentScreen instanceof GameState)) {
					break;
				}

				// lastTime starts at 0, so the first pass sends at once; until the interval has
				// passed again, the loop goes straight back to its checks.
				if (System.currentTimeMillis() - lastTime >= MenuCommands.refreshInterval) {

					MessageSender.getInstance().sendByteCodeG(task.cost);

					Thread.sleep(MenuCommands.refreshInterval);

					lastTime = System.currentTimeMillis();

					++iteration;
					
					if (iteration >= task.quantity) {
						break;
					}
				}
			} while (AutoPlayer.countEmptySlots() > 0);
		} catch (InterruptedException e) {
		}
	}
}

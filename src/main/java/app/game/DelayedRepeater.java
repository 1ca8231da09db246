package app.game;

public class DelayedRepeater implements Runnable {
	private int repeatCount;

	public DelayedRepeater(int n) {
		repeatCount = n;
	}

	@Override
	public void run() {
		// At most repeatCount passes. repeatLimit is read again after each pass, so a lower limit
		// ends the run sooner.
		for (int i = 0; i < repeatCount; i++) {
			World.sendCommand(30, 0, 0);
			World.selectedId = 0;
			ServerRequests.getInstance().sendRequestM();
			try {
				Thread.sleep(AutoPlayer.waitTime);
			} catch (InterruptedException ie) {
			}
			// The limit is the count last given (bot menu 1577 or the typed repeat).
			if (i + 1 >= AutoPlayer.repeatLimit) {
				break;
			}
		}
	}
}

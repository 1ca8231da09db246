package unnamed;

public class RepeatedSleeper implements Runnable {
	private int repeatCount;

	public RepeatedSleeper(int n) {
		repeatCount = n;
	}

	@Override
	public void run() {
		for (int i = 0; i < repeatCount; i++) {
			GameState.sendAction(30, 0, 0);
			GameState.actionCounter = 0;
			ServerRequests.getInstance().sendRequestV();
			try {
				Thread.sleep(AutoPlayer.maxTime);
			} catch (InterruptedException ie) {
			}
			if (i > AutoPlayer.repeatLimit) {
				break;
			}
		}
	}
}

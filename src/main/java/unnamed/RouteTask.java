/*
 * Runs a multi-step route whose progress lives in static GameSettings fields, so it persists while
 * child tasks are pushed on AutoPlayer. pendingState 0 travels to the start, 1 pushes one
 * StageTask per stage id on a town or safe map, and 2 waits up to two minutes to get within 50
 * units of the named player. State 3 pushes a DungeonRunTask for each stage id where isPlayerAt
 * holds, and 4 or any other value reports the result and resets everything. lastCode serves as the
 * stage cursor in states 1 and 3, and pendingAction counts DungeonRunTask failures.
 */
package unnamed;

public class RouteTask extends BotBase
{
	private final String playerName;
	private final int[] stageIds;
	private final int targetX;
	private final int targetY;

	public RouteTask(int targetX, int targetY, String playerName, int[] stages)
	{
		this.init();

		this.targetX = targetX;
		this.targetY = targetY;
		this.playerName = playerName;
		// A null stage list becomes empty, so state 1 moves straight to waiting.
		this.stageIds = (stages == null) ? new int[0] : stages;

		// A negative pendingState means no route is in progress (finishRoute sets -1). Only then
		// are the counters reset, so building another RouteTask mid-route keeps the current
		// progress.
		if (GameSettings.pendingState < 0) {
			GameSettings.pendingState = 0;
			GameSettings.lastCode = 0;
			GameSettings.lastTime = System.currentTimeMillis();
			GameSettings.pendingIndex = 0;

			GameSettings.resetPending();
		}
	}

	private void navigateToStart()
	{
		if (AnimClock.mapX == this.targetX && AnimClock.mapY == this.targetY) {
			GameSettings.pendingState = 1;
			// Resets the cursor for stage pickup.
			GameSettings.lastCode = 0;
			return;
		}

		onCommand(this.targetX, this.targetY, -1, -1);
	}

	/**
	 * Same decoding and checksum scheme as the other tasks.
	 */
	private static String decodeString(byte[] obf) {
		int realLen = obf.length - 2;
		byte[] decoded = new byte[realLen];
		byte[] key = new byte[] {};
		for (int i = 0; i < realLen; i++) {
			decoded[i] = (byte) (((obf[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF));
		}
		int check = 0;
		for (int i = 0; i < realLen; i++) {
			check = (check * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((obf[realLen] & 0xFF) << 8) | (obf[realLen + 1] & 0xFF);
		if (check != expected) {
			return "";
		}
		try {
			return new String(decoded, 0, realLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String toString()
	{
		return routeLabel;
	}

	private static String msgWaitingForPlayer;
	private static String routeLabel;
	private static String msgRouteCompleted;
	private static String msgRouteAborted;
	private static String msgStuckSuffix;
	private static String msgStuckAbort;
	private static String msgNoPlayerName;
	private static void initStrings()
	{
		msgNoPlayerName = decodeString(new byte[] {});
		msgWaitingForPlayer = decodeString(new byte[] { 36, 0, -64, 54, 108, -9, 38, -92, 7, -46, 80, -83, 64, 116, -9, 112, -98, -63,
				-35, -76, -120 });
		msgWaitingSuffix = decodeString(new byte[] {});
		msgStuckAbort = decodeString(new byte[] { 42, 29, -111, 115, -102, -9, -41, -37, -114, 70, 92, 24, 49, 11, 54, -8, 27, -56, -107,
				-9, 0, -80, 118, -83, -116, -103, 79, -77, -91, 92, 106, -42, 42, 118, 2, -119, 122, 53, 51 });
		msgStuckSuffix = decodeString(new byte[] {});
		msgRouteAborted = decodeString(new byte[] {});
		msgRouteCompleted = decodeString(new byte[] {});
		routeLabel = decodeString(new byte[] { 42, 29, -111, 115, -102, -9, -41, -37, -92, -86, 124, -20, 9, 25, 120, 0 });
	}

	static {
		initStrings();
	}

	private static String msgWaitingSuffix;

	/**
	 * Handles one stage per tick: with stages {4, 9}, the first tick pushes 4 (lastCode 1), the
	 * second pushes 9 (lastCode 2), and the third moves to state 2 and resets the cursor.
	 */
	private void pickUpStage()
	{
		if (stageIds.length == 0) {
			GameSettings.pendingState = 2;
			return;
		}

		// Pickup is skipped entirely off town and safe maps.
		if (!AnimClock.isTownMap(AnimClock.mapX) && !AnimClock.isSafeMap(AnimClock.mapX)) {
			GameSettings.pendingState = 2;
			return;
		}

		if (GameSettings.lastCode < stageIds.length) {
			final int stageId = stageIds[GameSettings.lastCode];
			final int oldLastCode = GameSettings.lastCode;
			GameSettings.lastCode += 1;

			AutoPlayer.pushState(new StageTask(stageId));
		} else {
			GameSettings.pendingState = 2;
			GameSettings.lastCode = 0;
		}
	}

	private void enterDungeon()
	{
		// Determine success/fail
		if (GameSettings.pendingAction >= 2) {
			GameSettings.pendingState = 4;
			finishRoute();
			return;
		}

		// Skips stage ids where isPlayerAt is false and pushes one DungeonRunTask for the first
		// that holds. After a failure, recordOutcome's decrement points the cursor back at it.
		while (GameSettings.lastCode < stageIds.length) {
			final int stageId = stageIds[GameSettings.lastCode];
			final int oldLastCode = GameSettings.lastCode;
			GameSettings.lastCode += 1;

			if (AutoPlayer.isPlayerAt(stageId)) {
				AutoPlayer.pushState(new DungeonRunTask(this.playerName, stageId));
				return;
			}
		}

		// All stage ids consumed: the next tick finishes the route.
		GameSettings.pendingState = 4;
	}

	private void waitForPlayer()
	{
		// A counter of 0 marks the first poll, which starts the two-minute timer.
		if (GameSettings.pendingIndex == 0)
			GameSettings.lastTime = System.currentTimeMillis();

		if (playerName != null && playerName.trim().length() != 0) {
			Player player;
			if ((player = SessionManager.findByName(playerName)) != null) {
				if (Math.abs(player.posX - Player.getInstance().posX) > 50
					|| Math.abs(player.posY - Player.getInstance().posY) > 50) {
					Player.walkTo(player.posX, player.posY);
					SessionManager.sleepMillis(300);
				} else {
					// Close enough: moves to the dungeon step with the cursor reset.
					GameSettings.pendingState = 3;
					GameSettings.lastCode = 0;
				}
			} else {
				// Wait
				GameSettings.pendingIndex++;

				// Posts on polls 1, 11, 21 and so on; with 2000 ms sleeps, that is about every 20
				// s.
				if (GameSettings.pendingIndex % 10 == 1)
					AutoPlayer.sendChatMessage(msgWaitingForPlayer + playerName + msgWaitingSuffix);

				// Abort after 2 min
				if (System.currentTimeMillis() - GameSettings.lastTime > 120000) {
					AutoPlayer.sendChatMessage(msgStuckAbort + playerName + msgStuckSuffix);
					GameSettings.pendingState = 4;
					return;
				}

				SessionManager.sleepMillis(2000);
			}
		} else {
			// Invalid name
			AutoPlayer.sendChatMessage(msgNoPlayerName);
			GameSettings.pendingState = 4;
		}
	}

	/**
	 * Picks the aborted or completed message from pendingAction and sets pendingState to -1 so the
	 * next RouteTask reinitialises. It then restores AutoPlayer.currentScreen from the screen
	 * saved in GameSettings, or null.
	 */
	private void finishRoute()
	{
		if (GameSettings.pendingAction >= 2)
			AutoPlayer.sendChatMessage(msgRouteAborted);
		else
			AutoPlayer.sendChatMessage(msgRouteCompleted);

		GameSettings.pendingState = -1;
		GameSettings.lastCode = 0;
		GameSettings.pendingIndex = 0;

		GameSettings.resetPending();

		// Reset screen
		final BotBase screenToBePopped = GameSettings.currentScreen;
		GameSettings.currentScreen = null;

		// Restore the saved screen, if any
		if (screenToBePopped != null)
			AutoPlayer.currentScreen = screenToBePopped;
		else
			AutoPlayer.currentScreen = null;
	}

	@Override
	protected void tick() {
		if (isDead(Player.getInstance())) {
			processWaitState(false);
			return;
		}

		// Any value outside 0–3, including -1, goes to finishRoute.
		switch (GameSettings.pendingState) {
		case 0:
			this.navigateToStart();
			break;
		case 1:
			pickUpStage();
			break;
		case 2:
			waitForPlayer();
			break;
		case 3:
			enterDungeon();
			break;
		case 4:
		default:
			finishRoute();
			break;
		}
	}

}

/*
 * Runs a multi-stage errand whose state lives in static GameSettings fields rather than in the
 * task, so a new instance continues a run already under way. queuedState picks the stage: 0 walks
 * to the tile, 1 pushes a TargetAttacker screen per configured id while in a town or market area,
 * 2 waits for the named player and walks within 50 tiles of them, 3 pushes an ItemGatherTask per
 * id accepted by AutoPlayer.isIdInUse, and any other value finishes. GameSettings.phase is reused
 * as the index into targetIds in stages 1 and 3. ItemGatherTask writes back into that same state
 * through GameSettings.pendingArg and GameSettings.phase.
 */
package app.game;

/**
 * Navigation task that moves the player to a target tile, runs a
 * TargetAttacker for each configured id, then finds the named player and
 * spawns item hand-over sub-tasks for that player.
 * Uses the game settings state machine for multi-stage execution.
 */
public class TravelTask extends AutoPlayer2 {
	private final int targetX;
	private final int targetY;
	private final String targetName;
	private final int[] targetIds;

	// Encoded strings, decoded in the static initializer (see decodeString)
	private static String label;
	private static String waitingSuffix;
	private static String waitingMessage;
	private static String repeatedFailMessage;
	private static String timeoutMessage;
	private static String timeoutSuffix;
	private static String failMessage;
	private static String missingNameMessage;

	static {
		initStrings();
	}

	public TravelTask(final int targetX, final int targetY, final String playerName, final int[] itemIds) {
		super.reset();
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetName = playerName;
		// A null id array becomes empty, so stages 1 and 3 pass straight on.
		this.targetIds = itemIds != null ? itemIds : new int[0];

		// Only a negative queuedState, which finish leaves behind, starts a fresh run; any other
		// value keeps the run in progress.
		if (GameSettings.queuedState < 0) {
			GameSettings.queuedState = 0;
			GameSettings.phase = 0;
			GameSettings.lastTick = System.currentTimeMillis();
			GameSettings.pendingSound = 0;
			GameSettings.resetPending();
		}
	}

	private void walkToTarget() {
		if (GameState.currentX == targetX && GameState.currentY == targetY) {
			GameSettings.queuedState = 1;
			GameSettings.phase = 0;
		} else {
			onClick(targetX, targetY, -1, -1);
		}
	}

	/**
	 * Returns an empty string when the input is shorter than two bytes, the key is empty, the
	 * checksum fails or the encoding throws. The trailing two bytes are a big-endian checksum of
	 * the decoded bytes, built as chk * 31 + byte masked to 16 bits.
	 */
	private static String decodeString(byte[] enc) {
		int len = enc.length - 2;
		byte[] key = {};
		if (enc.length < 2 || key.length == 0) return "";
		byte[] raw = new byte[len];
		for (int i = 0; i < len; i++) {
			int a = (enc[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF);
			int b = (key[i & 15] & 0xFF);
			raw[i] = (byte) ((a - b) & 0xFF);
		}
		int chk = 0;
		for (int i = 0; i < len; i++) chk = (chk * 31 + (raw[i] & 0xFF)) & 0xFFFF;
		int stored = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
		if (chk != stored) return "";
		try { return new String(raw, 0, len, "UTF-8"); }
		catch (Exception e) { return ""; }
	}

	/**
	 * Returns a human-readable description of this task.
	 */
	@Override
	public String toString() {
		return label;
	}

	/**
	 * State machine for travel and target acquisition.
	 */
	@Override
	protected void runStrategy() {
		if (isIgnored(Player.getInstance())) {
			collectLoot(false);
			return;
		}
		switch (GameSettings.queuedState) {
			case 0:
				walkToTarget();
				break;
			case 1:
				requestNextItem();
				break;
			case 2:
				locateTargetPlayer();
				break;
			case 3:
				spawnSubTasks();
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * State 2: Searches for the target player near the destination.
	 */
	private void locateTargetPlayer() {
		// pendingSound counts failed lookups, so the 120 s timeout starts counting from the first
		// failed lookup of the run.
		if (GameSettings.pendingSound == 0) {
			GameSettings.lastTick = System.currentTimeMillis();
		}

		if (targetName == null || targetName.trim().length() == 0) {
			AutoPlayer.sendMessage(missingNameMessage);
			GameSettings.queuedState = 4;
			return;
		}

		final Player targetPlayer;
		if ((targetPlayer = StateManager.findPlayerByName(targetName)) == null) {
			GameSettings.pendingSound++;
			// The message appears on the 1st, 11th, 21st and later failures, so with a 2 s sleep
			// per failure it repeats about every 20 s.
			if (GameSettings.pendingSound % 10 == 1) {
				AutoPlayer.sendMessage(new StringBuilder(waitingMessage)
						.append(targetName).append(waitingSuffix).toString());
			}
			if (System.currentTimeMillis() - GameSettings.lastTick> 120000L) {
				AutoPlayer.sendMessage(new StringBuilder(timeoutMessage)
						.append(targetName).append(timeoutSuffix).toString());
				GameSettings.queuedState = 4;
				return;
			}
			StateManager.sleepMillis(2000L);
		} else {
			// This 50-tile range matches the one ItemGatherTask checks before it sends its
			// request.
			if (Math.abs(targetPlayer.x - Player.getInstance().x) <= 50
					&& Math.abs(targetPlayer.y - Player.getInstance().y) <= 50) {
				GameSettings.queuedState = 3;
				GameSettings.phase = 0;
			} else {
				Player.moveTo(targetPlayer.x, targetPlayer.y);
				StateManager.sleepMillis(300L);
			}
		}
	}

	/**
	 * State 1: Runs a TargetAttacker for the next configured id.
	 */
	private void requestNextItem() {
		if (targetIds.length == 0) {
			GameSettings.queuedState = 2;
			return;
		}

		// Leaving the town and market areas skips any remaining ids and moves on to stage 2.
		final boolean storageOpen = GameState.isTownArea(GameState.currentX)
				|| GameState.isMarketArea(GameState.currentX);
		if (!storageOpen) {
			GameSettings.queuedState = 2;
			return;
		}

		if (GameSettings.phase < targetIds.length) {
			int itemId = targetIds[GameSettings.phase];
			GameSettings.phase++;
			// Each call pushes one screen and returns. This call runs again once that screen gives
			// control back, and then picks up the next id.
			AutoPlayer.pushScreen(new TargetAttacker(itemId));
		} else {
			GameSettings.queuedState = 2;
			GameSettings.phase = 0;
		}
	}

	/**
	 * State 3: Spawns an ItemGatherTask for the next id accepted by
	 * AutoPlayer.isIdInUse.
	 */
	private void spawnSubTasks() {
		// ItemGatherTask adds one to pendingArg on each failed hand-over and resets it to 0 on
		// success, so two failures in a row end the run.
		if (GameSettings.pendingArg >= 2) {
			GameSettings.queuedState = 4;
			finish();
			return;
		}

		// A failed ItemGatherTask lowers phase by one, so the same id is tried again on the next
		// call.
		while (GameSettings.phase < targetIds.length) {
			int itemId = targetIds[GameSettings.phase];
			GameSettings.phase++;
			if (AutoPlayer.isIdInUse(itemId)) {
				AutoPlayer.pushScreen(new ItemGatherTask(targetName, itemId));
				return;
			}
		}

		// Stage 4 means no id was left, and runStrategy's default branch then calls finish.
		GameSettings.queuedState = 4;
	}

	private void finish() {
		if (GameSettings.pendingArg >= 2) {
			AutoPlayer.sendMessage(repeatedFailMessage);
		} else {
			AutoPlayer.sendMessage(failMessage);
		}
		// Setting queuedState to -1 lets the next TravelTask constructor reset the shared state.
		GameSettings.queuedState = -1;
		GameSettings.phase = 0;
		GameSettings.pendingSound = 0;
		GameSettings.resetPending();

		// Hands control back to the screen saved in GameSettings.currentScene, or to none, and
		// clears the saved reference.
		final AutoPlayer2 saved = GameSettings.currentScene;
		GameSettings.currentScene = null;
		if (saved != null) {
			AutoPlayer.currentScreen = saved;
		} else {
			AutoPlayer.currentScreen = null;
		}
	}

	/**
	 * Decodes the encoded strings.
	 */
	private static void initStrings() {
		missingNameMessage = decodeString(new byte[] {});
		byte[] waitingMessageBytes = { 36, 0, -64, 54, 108, -9, 38, -92, 7, -46, 80, -83, 64, 116, -9, 112, -98, -63, -35, -76, -120 };
		waitingMessage = decodeString(waitingMessageBytes);
		waitingSuffix = decodeString(new byte[] {});
		byte[] timeoutMessageBytes = { 42, 29, -111, 115, -102, -9, -41, -37, -114, 70, 92, 24, 49, 11, 54, -8, 27, -56, -107, -9, 0, -80, 118, -83, -116, -103, 79, -77, -91, 92, 106, -42, 42, 118, 2, -119, 122, 53, 51 };
		timeoutMessage = decodeString(timeoutMessageBytes);
		timeoutSuffix = decodeString(new byte[] {});
		repeatedFailMessage = decodeString(new byte[] {});
		failMessage = decodeString(new byte[] {});
		byte[] labelBytes = { 42, 29, -111, 115, -102, -9, -41, -37, -92, -86, 124, -20, 9, 25, 120, 0 };
		label = decodeString(labelBytes);
	}
}

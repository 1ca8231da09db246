/*
 * Drives a repeating loop for a bot player through a small phase machine that runStrategy steps
 * one call at a time: phase 0 walks to the target tile, phase 1 completes one exchange dialog with
 * an empty offer, and phase 2 optionally sends a request for selected inventory slots before going
 * back to phase 1. Leaving the tile in phase 1 or 2 drops the loop back to phase 0. The exchange
 * in phase 1 blocks the calling thread in polling loops while it reads and writes the shared World
 * dialog fields. Once GameSettings.soundEnabled is set, every finished exchange moves on to phase
 * 2.
 */
package app.game;

/**
 * Stays on a fixed tile and repeatedly completes the exchange dialog with an
 * empty offer. When enabled in GameSettings, processes the inventory slots
 * matching the saved ids between cycles.
 */
public class CycleTask extends AutoPlayer2 {
	private final int targetX;
	private final int targetY;
	/**
	 * Set to true when an exchange finishes and phase 2 is chosen, and cleared on every way out of
	 * collectItems.
	 */
	public volatile boolean restartRequested = false;
	/**
	 * Phase 0 walks to the tile, phase 1 exchanges and phase 2 handles items; runStrategy does
	 * nothing for any other value.
	 */
	private int phase = 0;
	private int completedCycles = 0;

	private static String cycleMessagePrefix;
	private static String label;

	static {
		initStrings();
	}

	private static void initStrings() {
		cycleMessagePrefix = decodeString(new byte[] {});
		label = decodeString(new byte[] {});
	}

	/**
	 * Returns an empty string for input shorter than two bytes, on checksum mismatch or on an
	 * encoding error. The last two bytes hold a big-endian 16-bit checksum computed as chk = chk *
	 * 31 + byte, masked to 0xFFFF.
	 */
	private static String decodeString(byte[] enc) {
		int len = enc.length - 2;
		if (enc.length < 2) return "";
		byte[] raw = new byte[len];
		byte[] key = new byte[16]; // key placeholder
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

	// The bot's own cycle task (AutoPlayer.cycleTask) starts at the daily travel spot of the settings.
	public CycleTask() {
		// Uses GameSettings.difficulty as the x and GameSettings.saveVersion as the y of the
		// target tile.
		this(GameSettings.difficulty, GameSettings.saveVersion);
	}

	public CycleTask(final int targetX, final int targetY) {
		super.reset();
		this.targetX = targetX;
		this.targetY = targetY;
		// Also copies the tile into the inherited targetSlot and currentSlot fields.
		targetSlot = targetX;
		currentSlot = targetY;
	}

	private void walkToStart() {
		if (GameState.currentX == targetX && GameState.currentY == targetY) {
			phase = 1;
		} else {
			// Clicks again on every call until the player stands on the tile, and phase stays 0
			// until then.
			onClick(targetX, targetY, -1, -1);
		}
	}

	private void runBankCycle() {
		if (GameState.currentX != targetX || GameState.currentY != targetY) {
			phase = 0;
			return;
		}

		if (!World.dialogOpen) {
			return;
		}

		final int maxInv = 12;
		World.getInstance().offerState = 0;
		// All twelve entries are null, so the offer sent is empty.
		World.offeredItems = new Task[maxInv];
		ServerRequests.getInstance().sendUnitSelection(0, World.offeredItems);
		World.getInstance().confirmState = 1;

		// wait until the dialog reports partner state 1
		final long startTime1 = System.currentTimeMillis();
		// Waits up to 10 s. A timeout or a closed dialog returns with phase still 1, so the next
		// call starts the exchange again.
		while (World.getInstance().partnerState != 1) {
			StateManager.sleepMillis(100L);
			if (!World.dialogOpen)
				return;
			if (System.currentTimeMillis() - startTime1 > 10000L)
				return;
		}

		// short pause before confirming
		final long startTime = System.currentTimeMillis();
		while (System.currentTimeMillis() - startTime< 2000L) {
			StateManager.sleepMillis(100L);
			if (!World.dialogOpen)
				return;
		}

		ServerRequests.getInstance().sendRequestO();
		World.getInstance().confirmState = 2;

		final long startTime2 = System.currentTimeMillis();
		// Polls up to 10 s for the dialog to close, and only a closed dialog counts as a finished
		// cycle.
		while (World.dialogOpen) {
			StateManager.sleepMillis(100L);
			if (System.currentTimeMillis() - startTime2 > 10000L)
				break;
		}

		if (!World.dialogOpen) {
			completedCycles++;
			// With completedCycles at 3, the message is the prefix followed by "3)".
			AutoPlayer.sendMessage(new StringBuilder(cycleMessagePrefix)
					.append(completedCycles).append(")").toString());

			if (GameSettings.soundEnabled) {
				restartRequested = true;
				phase = 2;
			}
		}
	}

	private void collectItems() {
		if (GameState.currentX != targetX || GameState.currentY != targetY) {
			restartRequested = false;
			phase = 0;
			return;
		}

		if (GameState.isTownArea(GameState.currentX) || GameState.isMarketArea(GameState.currentX)) {
			if (World.findCharacter(5) != null) {
				// Walks toward character 5 whenever it is more than 22 tiles away on either axis,
				// and stays in phase 2 until it is close enough.
				if (Math.abs(World.findCharacter(5).x - Player.getInstance().x) > 22
						|| Math.abs(World.findCharacter(5).y - Player.getInstance().y) > 22) {
					Player.moveTo(World.findCharacter(5).x, World
							.findCharacter(5).y);
					return;
				}
			}

			World.getInstance().setMode(4);
			final int[] ids = GameSettings.getSavedIds();

			// Sends requests only while at least one inventory slot is free.
			if (AutoPlayer.countEmptySlots() > 0) {
				final Task[] slots = Player.getInstance().inventory;
				for (int i = 0; i < slots.length; i++) {
					Task item;
					// An empty saved-id list matches every non-null item.
					if ((item = slots[i]) != null
							&& (ids.length == 0 || containsId(item.type.id,
									ids))) {
						ServerRequests.getInstance().sendByteK(
								item.gainAmount);
						StateManager.sleepMillis(10L);
					}
				}
			}

			// Outside the town and market areas, phase 2 goes straight back to phase 1 without
			// handling items.
			StateManager.sleepMillis(1000L);
			restartRequested = false;
			phase = 1;
		} else {
			restartRequested = false;
			phase = 1;
		}
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	protected void runStrategy() {
		// An ignored player preempts every phase: loot is collected instead and phase stays
		// unchanged.
		if (isIgnored(Player.getInstance())) {
			collectLoot(false);
			return;
		}
		switch (phase) {
			case 0 :
				walkToStart();
				break;
			case 1 :
				runBankCycle();
				break;
			case 2 :
				collectItems();
				break;
		}
	}

	/**
	 * Checks if an ID is present in an array.
	 */
	private static boolean containsId(final int num, final int[] nums) {
		// Linear scan that returns false for an empty array, which is why the caller checks for an
		// empty list before calling.
		for (int i = 0; i < nums.length; i++) {
			if (nums[i] == num) {
				return true;
			}
		}
		return false;
	}
}

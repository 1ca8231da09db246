/*
 * Repeats a fixed sequence at map coordinates (targetX, targetY) as a three-state machine driven
 * by tick. State 0 travels there. State 1 opens an empty trade offer, waits for the remote
 * confirmation and closure, and counts each completed run in chat. When GameSettings.vibrate is
 * set, state 2 follows, which walks to an entity of type 5 and sends each matching inventory slot
 * through sendByteK before returning to state 1. Leaving the target coordinates drops back to
 * state 0.
 */
package unnamed;

public class LoopingDungeonTask extends BotBase
{
	private int state = 0;
	private final int targetX;
	private final int targetY;
	private static String msgRunCountPrefix;
	private int runCount = 0;

	/**
	 * Volatile so other threads see it promptly; set when a run leads into loot collection and
	 * cleared once that step ends.
	 */
	public volatile boolean done = false;

	public LoopingDungeonTask(int targetX, int targetY)
	{
		this.init();

		this.targetX = targetX;
		this.targetY = targetY;

		this.skillIndex = targetX;
		this.targetIndex = targetY;
	}

	/**
	 * Same decoding and checksum scheme as the other tasks, with its own 16-byte key.
	 */
	private static String decodeString(byte[] obf) {
		int realLen = obf.length - 2;
		byte[] decoded = new byte[realLen];
		byte[] key = new byte[] { 64, -38, -15, 66, 62, -77, -99, -98, 41, 0, -10, 120, -53, -27, 84, 3 };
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

	/**
	 * Issues the travel command on each tick until the map coordinates match, then moves to state
	 * 1.
	 */
	private void navigateToStart() {
		if (AnimClock.mapX == targetX && AnimClock.mapY == targetY) {
			this.state = 1;
			return;
		}

		onCommand(targetX, targetY, -1, -1);
	}

	private static void initStrings() {
		msgRunCountPrefix = decodeString(new byte[] {});
		loopLabel = decodeString(new byte[] {});
	}

	static {
		initStrings();
	}

	private void runDungeonOnce() {
		if (AnimClock.mapX == targetX && AnimClock.mapY == targetY) {
			// Without an open trade window the method returns and the state stays 1, so the next
			// tick checks again.
			if (!(GameState.windowOpen))
				return;

			GameState.getInstance().offerIndex = 0;
			GameState.offeredItems = new Message[12];

			ServerRequests.getInstance().sendUnitsWithId(0, GameState.offeredItems);
			GameState.getInstance().localConfirm = 1;

			final long timeout = 10000;
			final long startedAt = System.currentTimeMillis();

			// Gives up after 10000 ms or when the window closes, leaving state 1 so the next tick
			// retries.
			while (GameState.getInstance().remoteConfirm != 1) {
				SessionManager.sleepMillis(100);

				if (!(GameState.windowOpen))
					return;

				if (System.currentTimeMillis() - startedAt > timeout)
					return;
			}

			// A fixed 2000 ms pause before the second confirmation, aborted if the window closes.
			long waitStarted = System.currentTimeMillis();
			while (System.currentTimeMillis() - waitStarted < 2000) {
				SessionManager.sleepMillis(100);

				if (!(GameState.windowOpen))
					return;
			}

			ServerRequests.getInstance().sendRequestI();
			GameState.getInstance().localConfirm = 2;

			waitStarted = System.currentTimeMillis();
			// Waits up to 10000 ms for the window to close; if it stays open, the run is not
			// counted.
			while (GameState.windowOpen) {
				SessionManager.sleepMillis(100);
				if (System.currentTimeMillis() - waitStarted > 10000)
					break;
			}

			if (!(GameState.windowOpen)) {
				runCount += 1;
				// The third completed run posts the prefix followed by "3)".
				AutoPlayer.sendChatMessage(msgRunCountPrefix + (runCount) + ")");

				if (GameSettings.vibrate) {
					this.done = true;

					this.state = 2;
				}
			}
		} else {
			this.state = 0;
		}

	}

	private void collectLoot() {
		if (AnimClock.mapX == targetX && AnimClock.mapY == targetY) {
			// Collection happens only on a town or safe map; anywhere else it returns to running.
			if (!AnimClock.isTownMap(AnimClock.mapX) && !AnimClock.isSafeMap(AnimClock.mapX)) {
				this.done = false;

				this.state = 1;
				return;
			}

			// More than 22 units from the type-5 entity on either axis means walking and
			// returning, so the next tick checks the distance again.
			if (GameState.findEntityByType(5) != null)
				if (Math.abs(GameState.findEntityByType(5).posX - Player.getInstance().posX) > 22
						|| Math.abs(GameState.findEntityByType(5).posY - Player.getInstance().posY) > 22) {
					Player.walkTo(GameState.findEntityByType(5).posX, GameState.findEntityByType(5).posY);
					return;
				}

			GameState.getInstance().selectTab(4);

			// An empty rule list means every inventory item is sent.
			int collectRules[] = GameSettings.parseSecondaryIds();

			// Sends only while countEmptySlots2 reports at least one free slot.
			if (AutoPlayer.countEmptySlots2() > 0) {
				Message[] items = Player.getInstance().inventory;
				for (int i = 0; i < items.length; i++) {
					Message item;

					if ((item = items[i]) != null) {
						if (collectRules.length == 0 || containsId(item.def.typeId, collectRules)) {
							ServerRequests.getInstance().sendByteK(item.slotF);
							// Spaces the per-slot requests 10 ms apart.
							SessionManager.sleepMillis(10);
						}
					}
				}
			}

			SessionManager.sleepMillis(1000);

			this.done = false;
			this.state = 1;
		} else {
			// Off target coordinates the machine restarts from travel.
			this.done = false;
			this.state = 0;
		}
	}

	@Override
	protected void tick() {
		if (isDead(Player.getInstance())) {
			processWaitState(false);
			return;
		}

		switch (state) {
		case 0:
			this.navigateToStart();
			break;
		case 1:
			this.runDungeonOnce();
			break;
		case 2:
			this.collectLoot();
			break;
		}

	}

	private static boolean containsId(int id, int[] collectRules) {
		for (int i = 0; i < collectRules.length; i++) {
			if (collectRules[i] == id)
				return true;
		}
		return false;
	}

	private static String loopLabel;

	@Override
	public String toString()
	{
		return loopLabel;
	}
}

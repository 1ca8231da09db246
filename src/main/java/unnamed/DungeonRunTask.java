/*
 * Hands inventory items to a named player through the trade window: either every unprocessed item
 * (itemId -1) or only items of one type id. Each tick it checks for such items, walks to within 50
 * units of the player and requests a trade at most every 500 ms. Once the window is open it offers
 * up to 12 items, confirms twice, waits for the window to close and then empties the offered
 * inventory slots. Inside a RouteTask with a specific item, it records success or failure in the
 * shared GameSettings pending fields, and RouteTask reads them to retry a stage or abort.
 */
package unnamed;

public class DungeonRunTask extends BotBase
{
	private String playerName;
	private static String unslottedLabel;
	private static String slottedLabelPrefix;

	public DungeonRunTask(String playerName, int itemId)
	{
		this.init();

		this.playerName = playerName;
		this.itemId = itemId;
	}

	public DungeonRunTask(String playerName)
	{
		this.init();

		this.playerName = playerName;
		this.itemId = -1; // Any items
	}

	private static String msgInterrupted;

	private static String msgSucceeded;
	private long lastCompletedTime = 0;
	private int itemId;

	/**
	 * Records a failure, closes the trade window if asked and it is still open, then clears
	 * AutoPlayer.currentScreen.
	 */
	private void endRun(String reason, int tries, boolean jsonResetLoginWindow)
	{
		recordOutcome(false, reason, tries);

		if (jsonResetLoginWindow && (GameState.windowOpen))
			GameState.getInstance().closeWindow();

		AutoPlayer.currentScreen = null;
	}

	/**
	 * Writes nothing unless isInRoute. Success resets pendingAction to 0. Failure increments
	 * pendingAction and steps lastCode back by one, but not below 0, so RouteTask.enterDungeon
	 * retries the same stage id. Two failures in a row (0→1→2) make the route abort.
	 */
	private void recordOutcome(boolean success, String reason, int tries)
	{
		if (!isInRoute())
			return;

		GameSettings.pendingValue = this.itemId;
		GameSettings.pendingCount = tries;

		if (success) {
			GameSettings.pendingAction = 0;
			return;
		}

		GameSettings.pendingAction += 1;
		if (GameSettings.lastCode > 0) {
			GameSettings.lastCode -= 1;
		}
	}

	private long lastActionTime;
	private static String msgTimeout;

	/**
	 * True as soon as any inventory slot holds an item whose processed flag is false.
	 */
	private boolean hasPendingItems()
	{
		Message[] inv = Player.getInstance().inventory;
		for (int i = 0; i < inv.length; i++) {
			if (inv[i] != null && !inv[i].processed)
				return true;
		}
		return false;
	}

	@Override
	protected void tick()
	{
		final boolean isRoute = isInRoute();
		boolean hasItem;

		// In any-item mode one unprocessed slot is enough; otherwise stack amounts of the given
		// type are summed.
		if (itemId == -1)
			hasItem = hasPendingItems();
		else
			hasItem = countItemsOfKind(itemId) > 0;

		if (isDead(Player.getInstance())) {
			processWaitState(false);
		} else if (hasItem) {
			Player player;
			Message[] items = new Message[12];

			if ((player = SessionManager.findByName(playerName)) != null) {
				// Walks when the player is more than 50 units away on either axis; otherwise it
				// asks for a trade.
				if (Math.abs(player.posX - Player.getInstance().posX) > 50
						|| Math.abs(player.posY - Player.getInstance().posY) > 50) {
					Player.walkTo(player.posX, player.posY);
				} else {
					// Limits trade requests to one per 500 ms.
					if (System.currentTimeMillis() - lastActionTime >= 500
							&& (lastCompletedTime == 0 || System.currentTimeMillis() - lastCompletedTime >= 0)) {
						ServerRequests.getInstance().requestTrade(player.entityId);
						lastActionTime = System.currentTimeMillis();
					}
				}
			}

			if ((GameState.windowOpen)) {
				int tries;

				if (itemId == -1)
					tries = findWeakestPlayer();
				else
					tries = countItemsOfKind(itemId);

				// The offer array holds 12 entries, so the count is capped; a stackable type
				// totalling 30 still yields 12 here.
				if (tries >= 12)
					tries = 12;

				GameState.getInstance().offerIndex = 0;
				// Picks at most tries unprocessed slots in slot order, filtered by itemId unless
				// it is -1.
				items = isNearEnemy(tries, itemId);
				// With nothing to offer, a route task clears the screen; otherwise the next tick
				// tries again.
				if (countItems(items) <= 0) {
					if (isRoute)
						AutoPlayer.currentScreen = null;
					return;
				}

				GameState.offeredItems = items;
				ServerRequests.getInstance().sendUnitsWithId(0, GameState.offeredItems);
				GameState.getInstance().localConfirm = 1;

				// Gives the other side 300 ms after the offer and stops early if the window closes
				// meanwhile, which counts as an interruption.
				long waitTimeout = 300;
				long startedAt = System.currentTimeMillis();

				while (System.currentTimeMillis() - startedAt < waitTimeout) {
					SessionManager.sleepMillis(100);

					if (!(GameState.windowOpen)) {
						if (isRoute)
							endRun(msgInterrupted, countItems(items), false);
						return;
					}
				}

				// The reported count becomes the number of slots actually offered, not the stack
				// total.
				tries = countItems(items);

				ServerRequests.getInstance().sendRequestI();
				GameState.getInstance().localConfirm = 1;

				// Clear our items
				if (!isRoute) {
					// Outside a route, slots are emptied right after confirming, without waiting
					// for the trade to finish.
					for (int i = 0; i < 12; i++) {
						if (items[i] == null)
							continue;

						int slot = items[i].slotF;
						Player.getInstance().inventory[slot] = null;
					}
				}

				// In a route the window must close within 15000 ms; on timeout the run fails and
				// the window is closed.
				if (isRoute) {
					startedAt = System.currentTimeMillis();
					waitTimeout = 15000;

					while (GameState.windowOpen) {
						if (System.currentTimeMillis() - startedAt >= waitTimeout) {
							endRun(msgTimeout, tries, true);
							return;
						}

						SessionManager.sleepMillis(200);
					}

					// Clear our items
					for (int i = 0; i < 12; i++) {
						if (items[i] == null)
							continue;

						int slot = items[i].slotF;
						Player.getInstance().inventory[slot] = null;
					}

					// Success clears the failure count and stamps lastCompletedTime.
					recordOutcome(true, msgSucceeded, tries);
					this.lastCompletedTime = System.currentTimeMillis();
				} else {
					// Outside a route this blocks with no time limit until the window closes.
					while (GameState.windowOpen)
						SessionManager.sleepMillis(200);
				}
			}
		} else {
			// No matching items: posts a chat message and clears the screen.
			AutoPlayer.sendChatMessage(msgNoTarget);
			AutoPlayer.currentScreen = null;
		}
	}

	private static String msgNoTarget;

	/**
	 * Runs once from the static initializer, so the labels and messages are set before any
	 * instance exists.
	 */
	private static void initStrings()
	{
		msgInterrupted = decodeString(new byte[] {});
		msgTimeout = decodeString(new byte[] {});
		msgSucceeded = decodeString(new byte[] {});
		msgNoTarget = decodeString(new byte[] {});

		unslottedLabel = decodeString(new byte[] { 52, 122, 112, 75, 88, -50, 82, -14, 93, -105, 125, -77, -29, 23, -69, 114, 125, -8,
				116, -78, 24, -25, 91, -38, -4, -48, 17, -95, 71, -118, -114, 0, 10, -58, 27, 27, 113 });
		slottedLabelPrefix = decodeString(new byte[] {});
	}

	static {
		initStrings();
	}

	/**
	 * The last two input bytes hold a big-endian 16-bit checksum. Each earlier byte i is XORed
	 * with the low byte of i*13 and with key[(i*7+3)&15], then key[i&15] is subtracted. A hash
	 * (times 31, mod 65536) over the result must match the checksum, or the method returns an
	 * empty string, as it also does on an encoding failure.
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
		// Any-item mode shows the label plus the name; otherwise the prefix, item id, "/" and
		// name.
		if (itemId == -1)
			return unslottedLabel + this.playerName;
		else
			return slottedLabelPrefix + itemId + "/" + this.playerName;
	}

	/**
	 * Counts non-null entries; a null array counts as 0.
	 */
	private int countItems(Message[] items) {
		int count = 0;
		if (items == null)
			return 0;
		for (int i = 0; i < items.length; i++) {
			if (items != null && items[i] != null)
				count += 1;
		}
		return count;
	}

	/**
	 * Example: tries 2, itemId 5, slots 0 (type 5), 1 (type 7), 3 (type 5) give [slot 0, slot 3,
	 * null…]. The result holds 12 entries, so tries must not exceed 12.
	 */
	public Message[] isNearEnemy(int tries, int itemId) {
		Message[] items = Player.getInstance().inventory;
		Message[] m = new Message[12];
		int ix = 0;

		for (int i = 0; i < items.length; i++) {
			if (items[i] == null || items[i].processed)
				continue;

			if (tries <= 0)
				return m;

			if (itemId != -1 && items[i].def.typeId != itemId)
				continue;

			m[ix++] = items[i];
			tries -= 1;
		}
		return m;
	}

	/**
	 * Stackable items add their amount (slotG) and others add 1; a stack of 40 plus two single
	 * items gives 42.
	 */
	private int countItemsOfKind(int itemId)
	{
		Message[] items = Player.getInstance().inventory;
		int count = 0;

		for (int i = 0; i < items.length; i++) {
			Message item;
			if ((item = items[i]) == null)
				continue;

			if (item.processed)
				continue;

			if (item.def.typeId != itemId)
				continue;

			if (item.def.stackable)
				count += item.slotG;
			else
				count += 1;
		}

		return count;
	}

	/**
	 * True only when linked to a RouteTask and working on a specific item id.
	 */
	private boolean isInRoute()
	{
		if (this.linkedBot instanceof RouteTask && this.itemId != -1)
			return true;
		else
			return false;
	}

	/**
	 * Counts occupied, unprocessed inventory slots, which sets the offer size in any-item mode.
	 */
	private int findWeakestPlayer()
	{
		int tries = 0;

		for (int j = 0; j < Player.getInstance().inventory.length; j++) {
			if (Player.getInstance().inventory[j] == null)
				continue;
			if (Player.getInstance().inventory[j].processed)
				continue;
			tries++;
		}
		return tries;
	}

}

package app.game;

/**
 * Task that walks up to a named player and hands inventory items over
 * through the exchange dialog, either all unlocked items or only those of
 * one kind.
 */
public class ItemGatherTask extends AutoPlayer2 {
	private String playerName;
	/** Time the last hand-over under a TravelTask completed. */
	private long lastRunTime = 0L;
	/** Time the last request was sent to the target player. */
	private long lastActionTime;
	private int index;

	// Encoded strings, decoded in the static initializer (see decodeString)
	private static String noBankMessage;
	private static String abortMessage;
	private static String plainLabel;
	private static String waitTimeoutMessage;
	private static String indexedLabelPrefix;
	private static String completeMessage;

	static {
		initStrings();
	}

	public ItemGatherTask(String name, int index) {
		super.reset();
		this.playerName = name;
		this.index = index;
	}

	public ItemGatherTask(String name) {
		super.reset();
		this.playerName = name;
		this.index = -1;
	}

	/**
	 * Helper to update stats and clear current screen context.
	 */
	private void finishRun(final String message, final int itemsWithdrawn,
			final boolean cancelWithdraw) {
		updateStats(false, message, itemsWithdrawn);
		if (cancelWithdraw && World.dialogOpen) {
			World.getInstance().closeDialog();
		}
		AutoPlayer.currentScreen = null;
	}

	/**
	 * Records the outcome of this run in GameSettings.
	 * Only operates when executed as a TravelTask sub-action.
	 */
	private void updateStats(final boolean complete, final String message,
			final int withdrawn) {
		if (!hasParentWalk()) {
			return;
		}
		GameSettings.pendingAction = index;
		GameSettings.pendingStep = withdrawn;
		if (complete) {
			GameSettings.pendingArg = 0;
		} else {
			GameSettings.pendingArg++;
			if (GameSettings.phase > 0) {
				GameSettings.phase--;
			}
		}
	}

	@Override
	protected void runStrategy() {
		final boolean hasParentWalk = hasParentWalk();

		boolean hasItems;
		if (index == -1) {
			hasItems = hasItemsLeft();
		} else {
			hasItems = countSlotItems(index) > 0;
		}
		final Player localPlayer = Player.getInstance();
		if (isIgnored(localPlayer)) {
			collectLoot(false);
			return;
		}
		if (hasItems) {
			Player targetPlayer;
			Task[] itemsToWithdraw = new Task[12];

			if ((targetPlayer = StateManager.findPlayerByName(this.playerName)) != null) {
				if (Math.abs(targetPlayer.x - Player.getInstance().x) <= 50
						&& Math.abs(targetPlayer.y
								- Player.getInstance().y) <= 50) {
					if (System.currentTimeMillis() - lastActionTime >= 500L
							&& (lastRunTime == 0L || System.currentTimeMillis()
									- lastRunTime >= 0L)) {
						ServerRequests.getInstance().sendPlayerRequest(
								targetPlayer.id);
						lastActionTime = System.currentTimeMillis();
					}
				} else {
					Player.moveTo(targetPlayer.x, targetPlayer.y);
				}
			}

			if (World.dialogOpen) {
				int itemCount;
				if (index == -1) {
					itemCount = findClosestPlayer();
				} else {
					itemCount = countSlotItems(index);
				}
				if (itemCount >= 12) {
					itemCount = 12;
				}

				World.getInstance().offerState = 0;

				// Pick up to 12 unlocked items (of the requested kind) to offer.
				Task[] blockedItems = isBlocked(itemCount, index);
				int itemsWithdrawn;
				if ((itemsWithdrawn = countItems(blockedItems)) <= 0) {
					if (hasParentWalk) {
						AutoPlayer.currentScreen = null;
					}
					return;
				}
				World.offeredItems = blockedItems;
				ServerRequests.getInstance().sendUnitSelection(0, World.offeredItems);
				World.getInstance().confirmState = 1;
				long startTime = System.currentTimeMillis();
				while (System.currentTimeMillis() - startTime < 300L) {
					StateManager.sleepMillis(100L);
					if (!World.dialogOpen) {
						if (hasParentWalk) {
							finishRun(abortMessage, itemsWithdrawn, false);
						}
						return;
					}
				}

				ServerRequests.getInstance().sendRequestO();
				World.getInstance().confirmState = 1;

				if (!hasParentWalk) {
					for (int i = 0; i < 12; i++) {
						if (blockedItems[i] != null) {
							int arrayIndex = blockedItems[i].gainAmount;
							(Player.getInstance()).inventory[arrayIndex] = null;
						}
					}
				}

				if (hasParentWalk) {
					final long waitStart = System.currentTimeMillis();
					while (World.dialogOpen) {
						if (System.currentTimeMillis() - waitStart >= 15000L) {
							break;
						}
						StateManager.sleepMillis(200L);
					}

					if (World.dialogOpen) {
						finishRun(waitTimeoutMessage, itemsWithdrawn, true);
						return;
					}

					for (int i = 0; i < 12; i++) {
						if (blockedItems[i] != null) {
							int arrayIndex = blockedItems[i].gainAmount;
							(Player.getInstance()).inventory[arrayIndex] = null;
						}
					}

					updateStats(true, completeMessage, itemsWithdrawn);
					lastRunTime = System.currentTimeMillis();
				} else {
					while (World.dialogOpen) {
						StateManager.sleepMillis(200L);
					}
				}
			}
		} else {
			AutoPlayer.sendMessage(noBankMessage);
			AutoPlayer.currentScreen = null;
		}
	}

	/**
	 * Decodes the encoded strings.
	 */
	private static void initStrings() {
		abortMessage = decodeString(new byte[] {});
		waitTimeoutMessage = decodeString(new byte[] {});
		completeMessage = decodeString(new byte[] {});
		noBankMessage = decodeString(new byte[] {});
		byte[] plainLabelBytes = { 52, 122, 112, 75, 88, -50, 82, -14, 93, -105, 125, -77, -29, 23, -69, 114, 125, -8, 116, -78, 24, -25, 91, -38, -4, -48, 17, -95, 71, -118, -114, 0, 10, -58, 27, 27, 113 };
		plainLabel = decodeString(plainLabelBytes);
		indexedLabelPrefix = decodeString(new byte[] {});
	}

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
	 * Checks if the player has at least one unlocked item in their inventory.
	 */
	private boolean hasItemsLeft() {
		Task[] inventoryItems;
		inventoryItems = (Player.getInstance()).inventory;
		for (int ii = 0; ii < inventoryItems.length; ii++) {
			if (inventoryItems[ii] != null && !inventoryItems[ii].isCopy) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		if (index == -1) {
			return new StringBuilder(plainLabel).append(playerName).toString();
		}
		return new StringBuilder(indexedLabelPrefix).append(index).append("/").append(
				playerName).toString();
	}

	/**
	 * Counts the number of non-null items in an array.
	 */
	private int countItems(final Task[] itemArray) {
		int count = 0;
		if (itemArray == null) {
			return 0;
		}
		for (int i = 0; i < itemArray.length; i++) {
			if (itemArray[i] != null) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Selects unlocked inventory items to offer.
	 * <p>
	 * Only items matching {@code itemKind} are selected; when
	 * {@code itemKind} is -1 (no filter), up to {@code maxToTake} items of
	 * any kind are selected.
	 * <p>
	 *
	 * @param maxToTake
	 *            maximum items to select
	 * @param itemKind
	 *            item kind filter (-1 for all)
	 * @return array of 12 slots with selected items
	 */
	public Task[] isBlocked(int maxToTake, int itemKind) {
		Task[] inventoryItems = (Player.getInstance()).inventory;
		Task[] selectedItems;

		int itemCount = 0;
		selectedItems = new Task[12];

		for (int ii = 0; ii < inventoryItems.length; ii++) {
			if (inventoryItems[ii] != null && !inventoryItems[ii].isCopy
					&& maxToTake > 0
					&& (itemKind == -1 || inventoryItems[ii].type.id == itemKind)) {
				selectedItems[itemCount++] = inventoryItems[ii];
				maxToTake--;
			}
		}

		return selectedItems;
	}

	/**
	 * Counts total unlocked items of a specific kind in the inventory.
	 * <p>
	 * Handles both stackable items (where {@code quantity} is the amount) and
	 * non-stackable items (each slot is one item).
	 * </p>
	 *
	 * @param itemKind
	 *            the item kind to count
	 * @return total item count
	 */
	private int countSlotItems(final int itemKind) {
		int count = 0;
		final Task[] invItems = Player.getInstance().inventory;
		for (int i = 0; i < invItems.length; i++) {
			Task t;
			if ((t = invItems[i]) != null && !t.isCopy) {
				if (t.type.id == itemKind) {
					if (t.type.isHidden) {
						count += t.qty;
					} else {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Returns true if this task is running inside a TravelTask sub-action.
	 */
	private boolean hasParentWalk() {
		return other instanceof TravelTask && index != -1;
	}

	/**
	 * Counts the unlocked items in the inventory.
	 */
	private int findClosestPlayer() {
		int invCount = 0;
		final Task[] invItems = Player.getInstance().inventory;
		for (int i = 0; i < invItems.length; i++) {
			if (invItems[i] != null && !invItems[i].isCopy) {
				invCount++;
			}
		}

		return invCount;
	}
}

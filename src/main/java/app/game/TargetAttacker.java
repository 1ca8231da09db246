/*
 * Each runStrategy tick stands near NPC 5, opens panel 4 and, when AutoPlayer.countEmptySlots
 * reports a free slot, sends one sendByteJ request per inventory item with a 10 ms pause after
 * each. The value sent is the item's gainAmount. The filter passed to the constructor picks which
 * items are sent: -1 takes every non-null item, and any other value takes only items whose type id
 * equals it. While the player is ignored, it only collects loot. Each tick ends with a 1 s sleep
 * and clears AutoPlayer.currentScreen.
 */
package app.game;

public class TargetAttacker extends AutoPlayer2 {
	public TargetAttacker(int targetTypeId) {
		// start() runs before filterLevel is assigned, so during start the filter still holds its
		// default 0.
		start();
		filterLevel = targetTypeId;
	}

	private int filterLevel;

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte data[]) {
		int length = data.length - 2;
		byte key[] = new byte[] {};
		if (data.length < 2 || key.length == 0) return "";
		byte decoded[] = new byte[length];
		// Each byte is XORed with i * 13 and one key byte, then has a second key byte subtracted,
		// all kept to 8 bits; both key indexes wrap at 16.
		for (int i = 0; i < length; i++)
			decoded[i] = (byte) (((data[i] & 255) ^ (i * 13 & 255) ^ (key[(
					i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
		int checksum = 0;
		for (int i = 0; i < length; i++)
			checksum = checksum * 31 + (decoded[i] & 255) & '\uFFFF';
		int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
		if (checksum != expected)
			return "";
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String toString() {
		return label;
	}

	private static String label;

	@Override
	protected void runStrategy() {
		if (isIgnored(Player.getInstance())) {
			collectLoot(false);
			return;
		}
		// The player is moved only when more than 22 away on either axis: a gap of 23 in x alone
		// is enough.
		if ((World.findNpc(5) != null)
				&& ((Math.abs(World.findNpc(5).x - Player
						.getInstance().x) > 22) || (Math
						.abs(World.findNpc(5).y
								- Player.getInstance().y) > 22)))
			Player.moveTo(World.findNpc(5).x,
					World.findNpc(5).y);
		World.getGameScreen().showPanel(4);
		// Items are sent only when at least one slot is free; otherwise the tick just sleeps.
		if (AutoPlayer.countEmptySlots() > 0) {
			for (int i = 0; i < Player.getInstance().items.length; i++) {
				Task item = Player.getInstance().items[i];
				if (filterLevel == -1) {
					if (item != null) {
						ServerRequests.getInstance().sendByteJ(
								item.gainAmount);
						StateManager.sleepMillis(10L);
					}
				} else if ((item != null)
						&& (item.type.id == filterLevel)) {
					ServerRequests.getInstance().sendByteJ(
							item.gainAmount);
					StateManager.sleepMillis(10L);
				}
			}
		}
		StateManager.sleepMillis(1000L);
		AutoPlayer.currentScreen = null;
	}

	private static void initStrings() {
		label = decodeString(new byte[]{});
	}

	static {
		initStrings();
	}
}

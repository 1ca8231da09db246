package unnamed;

public class ScanTask extends BotBase {
	public ScanTask(int targetTypeId) {
		resetState();
		filterLevel = targetTypeId;
	}

	private int filterLevel;

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte data[]) {
		int length = data.length - 2;
		byte decoded[] = new byte[length];
		byte key[] = new byte[] {};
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
	protected void tick() {
		if (isDead(Player.getInstance())) {
			processWaitState(false);
			return;
		}
		if ((GameState.findNpc(5) != null)
				&& ((Math.abs(GameState.findNpc(5).x - Player
						.getInstance().x) > 22) || (Math
						.abs(GameState.findNpc(5).y
								- Player.getInstance().y) > 22)))
			Player.moveTo(GameState.findNpc(5).x,
					GameState.findNpc(5).y);
		GameState.getInstance().selectTab(4);
		if (AutoPlayer.countEmptySlots() > 0) {
			for (int i = 0; i < Player.getInstance().items.length; i++) {
				Message item = Player.getInstance().items[i];
				if (filterLevel == -1) {
					if (item != null) {
						ServerRequests.getInstance().sendByteJ2(
								item.slotF);
						SessionManager.sleepMillis(10L);
					}
				} else if ((item != null)
						&& (item.def.type == filterLevel)) {
					ServerRequests.getInstance().sendByteJ2(
							item.slotF);
					SessionManager.sleepMillis(10L);
				}
			}
		}
		SessionManager.sleepMillis(1000L);
		AutoPlayer.currentScreen = null;
	}

	private static void initStrings() {
		label = decodeString(new byte[]{});
	}

	static {
		initStrings();
	}
}

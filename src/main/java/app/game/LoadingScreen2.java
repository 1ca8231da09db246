/*
 * Drives one automatic step each time runStrategy is called. It stops with a message when the
 * player's session id differs from the one run() saved, collects loot while canAct allows, and
 * otherwise steers toward the world cursor. It first matches the x column through onClick, then on
 * a later call moves the cursor to the target row, sends that row to the server and blocks until a
 * signal arrives. run() must come first so that savedSessionId is set.
 */
package app.game;

public class LoadingScreen2 extends AutoPlayer2 {

	private int savedSessionId;

	public void run() {
		super.reset();
		savedSessionId = Player.getInstance().sessionId;
	}

	@Override
	protected void runStrategy() {
		Player p = Player.getInstance();
		if (p.sessionId != savedSessionId) {
			AutoPlayer.sendMessage(messageSessionChanged);
			AutoPlayer.currentScreen = null;
			return;
		}

		if (canAct()) {
			collectLoot(false);
			return;
		}

		byte cX = World.getCursorX();
		byte cY = World.getCursorY();
		// A negative coordinate from World means there is no target, so the screen reports failure
		// and clears currentScreen.
		if (cX < 0 || cY < 0) {
			AutoPlayer.sendMessage(messageLoadFailed);
			AutoPlayer.currentScreen = null;
			return;
		}

		if (GameState.cursorX != cX) {
			onClick(cX, -2, -1, -1);
			return;
		}

		World.moveCursor(cY, 0, 0);
		ServerRequests.getInstance().sendThreeBytes(cY, 0, -1);
		WaitSignals.awaitSignal();
	}

	private static String messageSessionChanged;

	private static String messageLoadFailed;

	static {
		initStrings();
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte[] src) {
		int len = src.length - 2;
		byte[] mask = new byte[]{};
		if (src.length < 2 || mask.length == 0) return "";
		byte[] buf = new byte[len];
		for (int i = 0; i < len; i++) {
			buf[i] = (byte)((((src[i] & 255) ^ ((i * 13) & 255) ^ (mask[(i * 7 + 3) & 15] & 255)) - (mask[i & 15] & 255)) & 255);
		}
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum = sum * 31 + (buf[i] & 255);
			sum &= 65535;
		}
		int expected = ((src[len] & 255) << 8) | (src[len + 1] & 255);
		if (sum != expected) return "";
		try {
			return new String(buf, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String displayName;

	@Override
	public String toString() {
		return displayName;
	}

	private static void initStrings() {
		messageSessionChanged = decodeString(new byte[]{});
		messageLoadFailed = decodeString(new byte[]{});
		displayName = decodeString(new byte[]{});
	}

}

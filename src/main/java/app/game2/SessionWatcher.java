package app.game2;

/**
 * Each validateSession call first checks that the player's session id still equals the one saved
 * by run. It then stops the connection if a stop was requested, moves to the target's zone, or,
 * when already in that zone, selects the target, sends a target request and waits on ThreadGate.
 * run must come first so expectedSessionId is set. A session change, or a negative zone or target
 * id, sends a chat message and clears AutoPlayer.currentScreen.
 */
public class SessionWatcher extends Connection {
	private static String sessionLostMsg;
	private static String sessionErrorMsg;
	private static String displayName;
	private int expectedSessionId;

	@Override
	public String toString() {
		return displayName;
	}

	/**
	 * Each byte is XORed with (13·i mod 256) and one key byte, then has another key byte
	 * subtracted mod 256. A 16-bit base-31 hash of the result must equal the last two input bytes
	 * read big-endian, or the empty string is returned.
	 */
	private static String decodeString(byte[] data) {
		int len = data.length - 2;
		byte[] decoded = new byte[len];
		final byte[] key = new byte[] {};

		int mixed;
		int i;
		for (i = 0; i < len; ++i) {
			byte encoded = data[i];
			mixed = i * 13 & 255;
			byte keyByte = key[i * 7 + 3 & 15];
			byte offset = key[i & 15];
			decoded[i] = (byte) ((encoded & 255 ^ mixed & 255 ^ keyByte & 255) - (offset & 255) & 255);
		}

		int hash = 0;

		for (i = 0; i < len; ++i) {
			hash = hash * 31 + (decoded[i] & 255) & '\uffff';
		}

		int checksum = (data[len] & 255) << 8 | data[len + 1] & 255;
		if (hash != checksum) {
			return "";
		} else {
			try {
				return new String(decoded, 0, len, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
	}

	@Override
	protected void validateSession() {
		if (Player.getInstance().sessionId != this.expectedSessionId) {
			AutoPlayer.sendChat(sessionLostMsg);
			AutoPlayer.currentScreen = null;

		} else if (this.isStopRequested()) {
			this.setRunning(false);
		} else {
			byte zone = TargetInfo.zoneId();
			byte target = TargetInfo.targetId();
			if (zone >= 0 && target >= 0) {
				if (Location.currentZoneId != zone) {
					this.moveToZone(zone, -2, -1, -1);
				} else {
					TargetInfo.setTarget(target, 0, 0);
					MessageSender.getInstance().requestTarget(target, 0, -1);
					ThreadGate.pauseWait();
				}
			} else {
				AutoPlayer.sendChat(sessionErrorMsg);
				AutoPlayer.currentScreen = null;

			}
		}
	}

	public void run() {
		super.prepare();
		this.expectedSessionId = Player.getInstance().sessionId;
	}

	static {
		sessionLostMsg = decodeString(new byte[] {});
		sessionErrorMsg = decodeString(new byte[] {});
		displayName = decodeString(new byte[] {});
	}
}

/*
 * Runs through the labels in RecordStore4 and handles each as a player name, taken as the text
 * after the first '.' and trimmed. A name with no matching player gets a failure message. For a
 * name that is found, the stored count is added to the Menu, sent to the server and followed by a
 * trip to that player. The shared AutoPlayer.sendingNames flag is checked before each entry, so
 * clearing it elsewhere stops the loop with a message. A full pass ends with a done message and
 * clears the flag.
 */
package app.game;

public class NameSender implements Runnable {
	public NameSender() {
	}

	@Override
	public void run() {
		SyncVector keys = RecordStore4.labels();
		for (int i = 0; i < keys.size(); i++) {
			// The flag is already false on this path, so returning without resetting it leaves the
			// shared state consistent.
			if (!AutoPlayer.sendingNames) {
				AutoPlayer.sendMessage(stopMessage);
				return;
			}
			String entry = (String) keys.elementAt(i);
			// indexOf gives -1 when there is no dot, so the whole entry is used; "3. Bob" yields
			// "Bob".
			String name = entry.substring(entry.indexOf(".") + 1)
					.trim();
			if (StateManager.findPlayerByName(name) == null) {
				AutoPlayer.sendMessage(failurePrefix
						+ name + failureSuffix);
			} else {
				int count = RecordStore4.get(name);
				// A stored count of exactly 5 is swapped for GameUtil.randomBetween(11, 120), and
				// that value is both shown and sent.
				if (count == 5) {
					count = GameUtil.randomBetween(11, 120);
				}
				Menu.getInstance().addOrUpdateItem(name,
						Player.getInstance().getName(), String
								.valueOf(count));
				ServerRequests.getInstance().sendStringPairI(name,
						String.valueOf(count));
				AutoPlayer.travelTo(name);
			}
		}
		AutoPlayer.sendMessage(doneMessage);
		// Reached only after every entry is processed; the early return above leaves the flag as
		// it found it.
		AutoPlayer.sendingNames = false;
	}

	private static String stopMessage;

	private static String failurePrefix;

	private static String failureSuffix;

	private static String doneMessage;

	static {
		initStrings();
	}

	private static void initStrings() {
		stopMessage = decodeString(new byte[]{});
		failurePrefix = decodeString(new byte[]{});
		failureSuffix = decodeString(new byte[]{});
		doneMessage = decodeString(new byte[]{});
	}

	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte data[]) {
		// The last two bytes of data are the check value, so only data.length - 2 bytes are
		// decoded; inputs shorter than 2 return before any array is made.
		int length = data.length - 2;
		byte key[] = new byte[] {};
		if (data.length < 2 || key.length == 0) return "";
		byte decoded[] = new byte[length];
		for (int i = 0; i < length; i++)
			decoded[i] = (byte) (((data[i] & 255) ^ (i * 13 & 255) ^ (key[(
					i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
		int checksum = 0;
		for (int i = 0; i < length; i++)
			checksum = checksum * 31 + (decoded[i] & 255) & '\uFFFF';
		// The check is stored big-endian: bytes 0x01, 0x02 give 258, which must equal the 31-based
		// hash kept to 16 bits.
		int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
		if (checksum != expected)
			return "";
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

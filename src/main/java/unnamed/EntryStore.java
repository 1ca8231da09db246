/*
 * Keeps a list of three-string entries, stores them as newline-separated, pipe-delimited text
 * under one key through RMS, reads them back, and appends them to the parallel tables held in
 * GameMidlet. The static initializer sets the key before creating the list. addEntry and
 * removeEntry rewrite the whole record each time. load must run before applyToGame for stored
 * entries to reach the game, since the list starts empty.
 */
package unnamed;

public final class EntryStore {
	public static SyncVector entries;
	private static String storageKey;
	
	static {
		initStorageKey();
		entries = new SyncVector();
	}
	
	public static void save() {
		StringBuffer buffer = new StringBuffer();
		for (int idx = 0; idx < entries.size(); ++idx) {
			String[] entry = (String[]) entries.elementAt(idx);
			if (idx > 0) {
				buffer.append("\n");
			}
			// Two entries {"a","b","5"} and {"c","d","x"} serialize as "a|b|5\nc|d|x".
			buffer.append(entry[0]).append("|").append(entry[1]).append("|")
			      .append(entry[2]);
		}
		RMS.saveString(storageKey, buffer.toString());
	}
	
	public static void addEntry(String name, String value, String secondValue) {
		entries.addElement(new String[] { name, value, secondValue });
		save();
	}
	
	public static void removeEntry(int index) {
		// An out-of-range index changes nothing and skips the save.
		if (index >= 0 && index < entries.size()) {
			entries.removeElementAt(index);
			save();
		}
	}
	
	// Appends the stored entries to the game's tables.
	public static void applyToGame() {
		if (entries.size() == 0 || GameMidlet.names == null) {
			return;
		}
		// The copy loop reads values, scores, flags and counters at every index of names, so those
		// arrays must be at least as long as names.
		int originalLen = GameMidlet.names.length;
		int extraLen = entries.size();
		int totalLen = originalLen + extraLen;
		String[] mergedNames = new String[totalLen];
		String[] mergedValues = new String[totalLen];
		short[] mergedScores = new short[totalLen];
		byte[] mergedFlags = new byte[totalLen];
		int[] mergedCounters = new int[totalLen];
		byte[] mergedBuffer = new byte[totalLen];
		
		for (int idx = 0; idx < originalLen; ++idx) {
			mergedNames[idx] = GameMidlet.names[idx];
			mergedValues[idx] = GameMidlet.values[idx];
			mergedScores[idx] = GameMidlet.scores[idx];
			mergedFlags[idx] = GameMidlet.flags[idx];
			mergedCounters[idx] = GameMidlet.counters[idx];
			// The buffer may be null or shorter than names; slots it lacks stay 0.
			if (GameMidlet.buffer != null && idx < GameMidlet.buffer.length) {
				mergedBuffer[idx] = GameMidlet.buffer[idx];
			}
		}
		
		for (int idx = 0; idx < extraLen; ++idx) {
			String[] entry = (String[]) entries.elementAt(idx);
			int targetIdx = originalLen + idx;
			mergedNames[targetIdx] = entry[0];
			mergedValues[targetIdx] = entry[1];
			// A third field that is not a short, such as "abc" or "40000", gives score 0.
			try {
				mergedScores[targetIdx] = Short.parseShort(entry[2]);
			} catch (Exception ex) {
				mergedScores[targetIdx] = 0;
			}
			mergedFlags[targetIdx] = 0;
			// Each added counter equals its own slot, so with 10 original rows the first entry
			// gets 10.
			mergedCounters[targetIdx] = targetIdx;
			mergedBuffer[targetIdx] = 0;
		}
		
		// The arrays are replaced rather than grown, so references to the old arrays keep the old
		// length.
		GameMidlet.names = mergedNames;
		GameMidlet.values = mergedValues;
		GameMidlet.scores = mergedScores;
		GameMidlet.flags = mergedFlags;
		GameMidlet.counters = mergedCounters;
		GameMidlet.buffer = mergedBuffer;
	}
	
	private static String[] split(String str, String delim) {
		SyncVector parts = new SyncVector();
		int pos = 0;
		int nextPos;
		// A trailing delimiter yields an empty last part: "a|b|" splits into "a", "b" and "".
		while ((nextPos = str.indexOf(delim, pos)) != -1) {
			parts.addElement(str.substring(pos, nextPos));
			pos = nextPos + delim.length();
		}
		if (pos <= str.length()) {
			parts.addElement(str.substring(pos));
		}
		String[] result = new String[parts.size()];
		for (int idx = 0; idx < parts.size(); ++idx) {
			result[idx] = (String) parts.elementAt(idx);
		}
		return result;
	}
	
	public static void load() {
		// Clearing first makes a reload replace the list instead of adding to it.
		entries.removeAllElements();
		String data;
		if ((data = RMS.loadString(storageKey)) == null
				|| data.length() == 0) {
			return;
		}
		String[] lines = split(data, "\n");
		for (int idx = 0; idx < lines.length; ++idx) {
			String[] fields;
			// Lines with fewer than three fields or an empty name or value are dropped, and fields
			// after the third are ignored: "a|b|1|x" keeps a, b and 1.
			if ((fields = split(lines[idx], "|")).length >= 3
					&& fields[0].length() > 0 && fields[1].length() > 0) {
				entries.addElement(new String[] { fields[0], fields[1],
						fields[2] });
			}
		}
	}
	
	private static void initStorageKey() {
		byte[] encoded = new byte[] {};
		storageKey = decodeString(encoded);
	}
	
	// Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
	private static String decodeString(byte[] data) {
		// The last two bytes form a big-endian trailer, so input needs at least two bytes.
		int leng = data.length - 2;
		byte[] decoded = new byte[leng];
		byte[] key = new byte[] { (byte) 0x5b, (byte) 0xb4, (byte) 0x54,
				(byte) 0x39, (byte) 0x3f, (byte) 0xdf, (byte) 0x8a,
				(byte) 0x73, (byte) 0xa3, (byte) 0x8c, (byte) 0xb1,
				(byte) 0x9a, (byte) 0x08, (byte) 0x0b, (byte) 0x0a,
				(byte) 0x00 };
		
		for (int idx = 0; idx < leng; ++idx) {
			// Each output byte XORs the input byte with the low byte of idx*13 and the key byte at
			// (7*idx+3)&15, then subtracts the key byte at idx&15.
			int shift = (7 * idx + 3) & 15;
			decoded[idx] = (byte) (((((idx * 13) & 0xff)
					^ (key[shift] & 0xff)) ^ (data[idx] & 0xff))
					- (key[idx & 15] & 0xff));
		}
		
		int checksum = 0;
		for (int idx = 0; idx < leng; ++idx) {
			// A rolling hash, times 31 per byte and kept to 16 bits, must match the trailer or the
			// result is an empty string.
			checksum = (checksum * 31 + (decoded[idx] & 0xff)) & 0xffff;
		}
		
		int decodedHash = ((data[leng] & 0xff) << 8) | (data[leng + 1] & 0xff);
		if (checksum != decodedHash) {
			return "";
		}
		
		try {
			return new String(decoded, 0, leng, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}
}

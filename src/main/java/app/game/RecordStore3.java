/*
 * Keeps a list of user-added records in a shared SyncVector, each a three-string array of name,
 * value and level, and stores it through RMS as text with one record per line and fields joined by
 * "|". add and removeAt change the list and then rewrite storage at once through save. load
 * rebuilds the list from the stored text using split, and applyToGame appends the list after
 * GameMidlet's parallel arrays. The static initializer sets the storage key before it creates the
 * list, so save and load both use that key.
 */
package app.game;

public final class RecordStore3 {
    /**
     * Storage key that save and load both pass to RMS; only initRecordKey assigns it.
     */
    private static String recordKey;
    public static SyncVector records;

    static {
        initRecordKey();
        records = new SyncVector();
    }

    /**
     * Rewrites the whole list on every change. Records ["a","1","2"] and ["b","3","4"] become
     * "a|1|2\nb|3|4", with no trailing newline.
     */
    public static void save() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < records.size(); i++) {
            String[] record = (String[]) records.elementAt(i);
            if (i > 0) {
                buffer.append("\n");
            }
            buffer.append(record[0]).append("|").append(record[1]).append("|").append(record[2]);
        }
        RMS.writeString(recordKey, buffer.toString());
    }

    // Decodes the payload with the key table; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // This check runs before the allocation on the next line, so input shorter than two bytes
        // never reaches the negative length.
        if (data.length < 2 || key.length == 0) return "";
        byte[] decoded = new byte[length];
        // placeholder key
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with a position mask and with one key byte, then has a second key
            // byte subtracted. The &15 keeps both key indexes inside the 16-entry table.
            decoded[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255));
        }
        int checksum = 0;
        for (int j = 0; j < length; j++) {
            // A rolling hash with multiplier 31, kept to 16 bits, compared against the last two
            // bytes read big-endian.
            checksum = (((checksum * 31) + (decoded[j] & 255)) & 65535) & 65535;
        }
        if (checksum != ((data[length] & 255) << 8 | (data[length + 1] & 255))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void add(String name, String value, String level) {
        records.addElement(new String[]{name, value, level});
        save();
    }

    private static void initRecordKey() {
        recordKey = decodeString(new byte[0]);
    }

    /**
     * An out-of-range index changes nothing and skips the save.
     */
    public static void removeAt(int index) {
        if (index < 0 || index >= records.size()) {
            return;
        }
        records.removeElementAt(index);
        save();
    }

    // Appends the stored records after the entries already held by GameMidlet.
    public static void applyToGame() {
        // Expects values, levels, types and counts to be at least as long as names.
        if (records.size() == 0 || GameMidlet.names == null) {
            return;
        }
        int length = GameMidlet.names.length;
        int recordCount = records.size();
        int total = length + recordCount;
        String[] mergedNames = new String[total];
        String[] mergedValues = new String[total];
        short[] mergedLevels = new short[total];
        byte[] mergedTypes = new byte[total];
        int[] mergedCounts = new int[total];
        byte[] mergedFlags = new byte[total];
        for (int i = 0; i < length; i++) {
            mergedNames[i] = GameMidlet.names[i];
            mergedValues[i] = GameMidlet.values[i];
            mergedLevels[i] = GameMidlet.levels[i];
            mergedTypes[i] = GameMidlet.types[i];
            mergedCounts[i] = GameMidlet.counts[i];
            // flags may be null or shorter than names; any entries it lacks stay 0.
            if (GameMidlet.flags != null && i < GameMidlet.flags.length) {
                mergedFlags[i] = GameMidlet.flags[i];
            }
        }
        for (int i = 0; i < recordCount; i++) {
            String[] record = (String[]) records.elementAt(i);
            int target = length + i;
            mergedNames[target] = record[0];
            mergedValues[target] = record[1];
            try {
                // Level text that does not parse as a short falls back to 0.
                mergedLevels[target] = Short.parseShort(record[2]);
            } catch (Exception e) {
                mergedLevels[target] = 0;
            }
            mergedTypes[target] = 0;
            // Each record's count is its own merged index, so with 10 existing entries the first
            // record gets 10.
            mergedCounts[target] = target;
            mergedFlags[target] = 0;
        }
        // The arrays are replaced only after both copies finish, so an exception above leaves
        // GameMidlet unchanged.
        GameMidlet.names = mergedNames;
        GameMidlet.values = mergedValues;
        GameMidlet.levels = mergedLevels;
        GameMidlet.types = mergedTypes;
        GameMidlet.counts = mergedCounts;
        GameMidlet.flags = mergedFlags;
    }

    /**
     * Keeps empty pieces. Splitting "a||b" on "|" gives "a", "", "b", and a trailing separator
     * yields a final empty piece.
     */
    private static String[] split(String text, String separator) {
        SyncVector parts = new SyncVector();
        int start = 0;
        while (true) {
            int index = text.indexOf(separator, start);
            if (index == -1) {
                break;
            }
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
        }
        if (start <= text.length()) {
            parts.addElement(text.substring(start));
        }
        String[] result = new String[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result[i] = (String) parts.elementAt(i);
        }
        return result;
    }

    public static void load() {
        String data = RMS.readString(recordKey);
        // Missing or empty stored text leaves the in-memory list as it was.
        if (data == null || data.length() == 0) {
            return;
        }
        records.removeAllElements();
        String[] lines = split(data, "\n");
        for (int i = 0; i < lines.length; i++) {
            String[] fields = split(lines[i], "|");
            // Drops lines with fewer than three fields or an empty name or value. Fields past the
            // third are ignored, so a "|" inside a saved field splits it.
            if (fields.length >= 3 && fields[0].length() > 0 && fields[1].length() > 0) {
                records.addElement(new String[]{fields[0], fields[1], fields[2]});
            }
        }
    }
}

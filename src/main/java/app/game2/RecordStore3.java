/*
 * Keeps an in-memory list of "name:value" strings. The static initializer loads it once from the
 * RMS record named by storeName, and every change writes the whole list back. The stored form is
 * an int count followed by that many UTF strings. Load errors are swallowed, leaving whatever
 * entries were already read. setEntry replaces any entry for a key, getValue parses the number
 * after the colon, and getNumberedNames lists names in stored order.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RecordStore3 {
    private static String storeName;
    private static SyncVector entries;

    static {
        initStoreName();
        entries = new SyncVector();
        entries.removeAllElements();
        try {
            byte[] data;
            // A missing record leaves the list empty.
            if ((data = RMS.load(storeName)) != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream input;
                int count = (input = new DataInputStream(stream)).readInt();
                for (int i = 0; i < count; i++) {
                    entries.addElement(input.readUTF());
				}
                input.close();
                stream.close();
            }
        } catch (Exception e) {
        }
    }

    private static void initStoreName() {
        storeName = decodeString(new byte[]{});
    }

    public static void setEntry(String key, int value) {
        // Removing first keeps at most one entry per key. The new entry goes to the end, and
        // storage is written twice when removeEntry finds a match.
        removeEntry(key);
        entries.addElement(key + ":" + value);
        save();
    }

    public static SyncVector getNumberedNames() {
        SyncVector result = new SyncVector();
        for (int i = 0; i < entries.size(); i++) {
            int indexOf;
            String s = (String) entries.elementAt(i);
			String s2 = "";
            if ((indexOf = s.indexOf(":")) >= 0) {
                s2 = s.substring(0, indexOf);
            } else {
                s2 = s;
            }
            // Numbers the names from 1 in list order; entries {"alpha:90", "beta"} give "1. alpha"
            // and "2. beta".
            result.addElement((i + 1) + ". " + s2);
        }
        return result;
    }

    public static void clear() {
        entries.removeAllElements();
        save();
    }

    /**
     * Returns 120 when no entry matches, when nothing follows the colon, or when the text does not
     * parse; "alpha:95" yields 95 and "alpha:x" yields 120.
     */
    public static int getValue(String key) {
        for (int i = 0; i < entries.size(); i++) {
            String s;
            int indexOf;
            if ((s = (String) entries.elementAt(i)).startsWith(key + ":") && (indexOf = s.indexOf(":")) >= 0 && indexOf < s.length() - 1) {
                try {
                    return Integer.parseInt(s.substring(indexOf + 1));
                } catch (Exception e) {
                    return 120;
                }
            }
        }
        return 120;
    }

    /**
     * Removes only the first entry whose name matches, either as "key:..." or as the bare key, and
     * saves only when one was found.
     */
    public static void removeEntry(String key) {
        for (int i = 0; i < entries.size(); i++) {
            String strs;
            if ((strs = (String) entries.elementAt(i)).startsWith(key + ":") || strs.equals(key)) {
                entries.removeElementAt(i);
                save();
                return;
            }
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2,
				index,
				j;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (index = 0; index < length; index++) {
            decoded[index] = (byte) ((encoded[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff) - (key[index & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (j = 0; j < length; j++) {
            checksum = checksum * 31 + (decoded[j] & 0xff) & 0xffff;
        }
        if (checksum != ((encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void save() {
        // Rewrites the whole list. Any write or storage error is swallowed, so after a failed save
        // the in-memory list and the stored record can differ.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try {
            output.writeInt(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                output.writeUTF((String) entries.elementAt(i));
            }
            output.flush();
            bytes.flush();
            RMS.save(storeName, bytes.toByteArray());
        } catch (Exception e) {
        }
    }
}

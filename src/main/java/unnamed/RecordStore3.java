/*
 * Keeps a persistent list of "name:value" strings, both in memory and in RMS under a single key.
 * The static initializer loads the list once, stored as an int count followed by that many UTF
 * strings. setRecord, removeRecord and clearRecords write the whole list back in the same format
 * after each change. getRecord falls back to 120, and listRecords builds numbered display names.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RecordStore3 {

    private static SyncVector records;
    private static String storageKey;

    static {
        // The key must exist before the read below and before any later save.
        initStorageKey();
        records = new SyncVector();
        records.removeAllElements();

        // Any read or parse error is ignored, keeping whatever entries were added before it.
        try {
            byte[] data;
            if ((data = RMS.read(storageKey)) != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis;
                int count = (dis = new DataInputStream(bais)).readInt();
                for (int i = 0; i < count; i++) {
                    records.addElement(dis.readUTF());
                }
                dis.close();
                bais.close();
            }
        } catch (Exception e2) {
        }
    }

    private static void initStorageKey() {
        storageKey = decodeString(new byte[] {});
    }

    public static void setRecord(String key, int value) {
        // Replacing moves the entry to the end of the list. When an old entry existed, storage is
        // written twice, once by removeRecord and once here.
        removeRecord(key);
        records.addElement(key + ":" + value);
        saveRecords();
    }

    public static SyncVector listRecords() {
        SyncVector result = new SyncVector();
        for (int i = 0; i < records.size(); i++) {
            String entry;
            int idx;
            // The name is the text before the first colon, or the whole entry if it has none.
            String name = (idx = (entry = (String) records.elementAt(i)).indexOf(":")) >= 0
                    ? entry.substring(0, idx)
                    : entry;
            // Numbering starts at 1, so "best:42" at index 0 becomes "1. best".
            result.addElement((i + 1) + ". " + name);
        }
        return result;
    }

    public static void clearRecords() {
        records.removeAllElements();
        saveRecords();
    }

    public static int getRecord(String key) {
        for (int i = 0; i < records.size(); i++) {
            String entry;
            int idx;
            // Needs the exact prefix key + ":" and a non-empty value: "best:42" yields 42. "best:"
            // fails the length test, so the scan moves on. A non-numeric value returns 120 at
            // once.
            if ((entry = (String) records.elementAt(i)).startsWith(key + ":")
                    && (idx = entry.indexOf(":")) >= 0 && idx < entry.length() - 1) {
                try {
                    return Integer.parseInt(entry.substring(idx + 1));
                } catch (Exception e) {
                    return 120;
                }
            }
        }
        return 120;
    }

    public static void removeRecord(String key) {
        for (int i = 0; i < records.size(); i++) {
            String entry = (String) records.elementAt(i);
            // Removes only the first match, which may be either "key:value" or the bare key.
            // Nothing is saved when there is no match.
            if (entry.startsWith(key + ":") || entry.equals(key)) {
                records.removeElementAt(i);
                saveRecords();
                return;
            }
        }
    }

    // Unmasks the bytes and checks them against the trailing 16-bit checksum
    private static String decodeString(byte[] encoded) {
        int encodedLen = encoded.length - 2;
        int i;
        byte[] xorBytes = new byte[encodedLen];
        byte[] keyBytes = {};

        // For each byte, XOR with (i * 13) & 255 and with one key byte, then subtract a second key
        // byte, all modulo 256.
        for (i = 0; i < encodedLen; i++) {
            int xorByte = encoded[i] & 255;
            int xorByte2 = (i * 13) & 255;
            int xorByte3 = keyBytes[(i * 7 + 3) & 15] & 255;
            int xorByte4 = keyBytes[i & 15] & 255;
            xorBytes[i] = (byte) (((xorByte ^ xorByte2 ^ xorByte3) - xorByte4) & 255);
        }

        // A rolling hash, h * 31 + byte, kept to 16 bits. Bytes 65 and 66 give 65 and then 2081.
        int hash = 0;
        for (i = 0; i < encodedLen; i++) {
            hash = (hash * 31) + (xorBytes[i] & 255);
            hash &= 65535;
        }

        // The last two bytes hold the checksum, big-endian. A mismatch or a UTF-8 failure gives an
        // empty string.
        int storedChecksum = ((encoded[encodedLen] & 255) << 8) | (encoded[encodedLen + 1] & 255);
        if (hash != storedChecksum) {
            return "";
        } else {
            try {
                return new String(xorBytes, 0, encodedLen, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Writes the same count-then-UTF layout that the loader reads. Write failures are ignored, so
     * storage can lag the in-memory list.
     */
    private static void saveRecords() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(records.size());
            for (int i = 0; i < records.size(); i++) {
                dos.writeUTF((String) records.elementAt(i));
            }
            dos.flush();
            baos.flush();
            RMS.write(storageKey, baos.toByteArray());
        } catch (Exception e) {
        }
    }
}

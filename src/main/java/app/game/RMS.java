package app.game;

import java.util.Hashtable;

/**
 * Record-store helper. Every key names a record store of its own; its first record holds the
 * value: bytes as they are, text as UTF-8, a number as one byte. Missing values read as null
 * (bytes, text) or -1 (numbers). Many callers use other names for the same few operations.
 */
public final class RMS {
    // Names of the record stores that exist, read by init()/open(); null until then.
    private static Hashtable storeNames;

    // Lists the record stores on the device, so that reads of missing keys need not open a store.
    public static void init() {
        Hashtable names = new Hashtable();
        String[] list = javax.microedition.rms.RecordStore.listRecordStores();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                names.put(list[i], list[i]);
            }
        }
        storeNames = names;
    }

    public static void open() {
        init();
    }

    /**
     * Returns null for a missing key, a store with no records or any storage error, so callers
     * cannot tell these apart.
     */
    public static byte[] readBytes(String key) {
        // Before init() every key is tried on the device; after it, a key not in the list returns
        // null without opening a store.
        if (storeNames != null && !storeNames.containsKey(key)) {
            return null;
        }
        javax.microedition.rms.RecordStore store = null;
        try {
            // Opened without create, so reading a missing key never leaves an empty store behind.
            store = lib.RecordStore.openRecordStore(key, false);
            if (store.getNumRecords() <= 0) {
                return null;
            }
            byte[] data = store.getRecord(1);
            // An empty record comes back as a zero-length array, not null; readInt turns it into
            // -1.
            return data != null ? data : new byte[0];
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on the early returns too, so every successful open is closed.
            close(store);
        }
    }

    /**
     * Errors are swallowed. A null data still creates the store but adds no record, so later reads
     * return null.
     */
    public static void writeBytes(String key, byte[] data) {
        javax.microedition.rms.RecordStore store = null;
        try {
            store = lib.RecordStore.openRecordStore(key, true);
            // The first write adds record 1 and later writes overwrite it, so each store keeps one
            // record.
            if (store.getNumRecords() <= 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            // Keeps the list in step, so a read right after this write is not cut off by the check
            // in readBytes.
            if (storeNames != null) {
                storeNames.put(key, key);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    public static void deleteRMS(String key) {
        try {
            lib.RecordStore.deleteRecordStore(key);
        } catch (Exception e) {
        }
        // The name is dropped even when the delete failed.
        if (storeNames != null) {
            storeNames.remove(key);
        }
    }

    // Deletes every record store of the program.
    public static void clearAll() {
        // Lists the device, not storeNames, so stores missing from the list are deleted too.
        String[] list = javax.microedition.rms.RecordStore.listRecordStores();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                deleteRMS(list[i]);
            }
        }
    }

    public static String readString(String key) {
        byte[] data = readBytes(key);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeString(String key, String value) {
        try {
            writeBytes(key, value.getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }

    public static int readInt(String key) {
        byte[] data = readBytes(key);
        if (data == null || data.length == 0) {
            return -1;
        }
        // The byte is signed. writeInt(k, 200) reads back as -56, and writeInt(k, -1) reads the
        // same as a missing key.
        return data[0];
    }

    public static void writeInt(String key, int value) {
        // Only the low 8 bits are kept, so 256 is stored as 0.
        writeBytes(key, new byte[]{(byte) value});
    }

    private static void close(javax.microedition.rms.RecordStore store) {
        if (store != null) {
            try {
                // Close errors are ignored so they cannot replace the result of the read or write.
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    // The same operations under the names the callers use.

    public static void deleteAllResInNso() {
        clearAll();
    }

    public static byte[] load(String key) {
        return readBytes(key);
    }

    public static byte[] loadBytes(String key) {
        return readBytes(key);
    }

    public static byte[] loadData(String key) {
        return readBytes(key);
    }

    public static byte[] loadRMS(String key) {
        return readBytes(key);
    }

    public static byte[] loadRecord(String key) {
        return readBytes(key);
    }

    public static byte[] readRecord(String key) {
        return readBytes(key);
    }

    public static void save(String key, byte[] data) {
        writeBytes(key, data);
    }

    /**
     * The String overloads store UTF-8 text; the byte[] ones store the bytes as given.
     */
    public static void save(String key, String value) {
        writeString(key, value);
    }

    public static void saveBytes(String key, byte[] data) {
        writeBytes(key, data);
    }

    public static void saveData(String key, byte[] data) {
        writeBytes(key, data);
    }

    public static void saveRMS(String key, byte[] data) {
        writeBytes(key, data);
    }

    public static void store(String key, byte[] data) {
        writeBytes(key, data);
    }

    public static void write(String key, byte[] data) {
        writeBytes(key, data);
    }

    public static void write(String key, String value) {
        writeString(key, value);
    }

    public static void write(String key, int value) {
        writeInt(key, value);
    }

    public static void writeRecord(String key, byte[] data) {
        writeBytes(key, data);
    }

    public static void writeRecord(String key, String value) {
        writeString(key, value);
    }

    public static String loadString(String key) {
        return readString(key);
    }

    public static String loadRecordString(String key) {
        return readString(key);
    }

    public static String read(String key) {
        return readString(key);
    }

    public static void saveString(String key, String value) {
        writeString(key, value);
    }

    public static void saveRecord(String key, String value) {
        writeString(key, value);
    }

    public static int loadInt(String key) {
        return readInt(key);
    }

    public static int getInt(String key) {
        return readInt(key);
    }

    /**
     * A missing key reads -1, the same value updateRecordStore stores for off.
     */
    public static int readFlag(String key) {
        return readInt(key);
    }

    public static int retrieve(String key) {
        return readInt(key);
    }

    public static void saveInt(String key, int value) {
        writeInt(key, value);
    }

    public static void putInt(String key, int value) {
        writeInt(key, value);
    }

    public static void writeRecordInt(String key, int value) {
        writeInt(key, value);
    }

    public static void writeByte(String key, int value) {
        writeInt(key, value);
    }

    public static void writeSlot(String key, int value) {
        writeInt(key, value);
    }
}

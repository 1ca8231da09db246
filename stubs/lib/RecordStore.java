/* Stand-in for the device's record-store rule: opens and deletes record stores through MicroEmulator's
   javax.microedition.rms.RecordStore, which takes any name. As MIDP says, a record-store name has 1 to 32
   characters; another name is refused with IllegalArgumentException. */
package lib;

import javax.microedition.rms.RecordStoreException;

public final class RecordStore {
    public static javax.microedition.rms.RecordStore openRecordStore(String name, boolean createIfNecessary)
            throws RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(checkName(name), createIfNecessary);
    }

    public static void deleteRecordStore(String name) throws RecordStoreException {
        javax.microedition.rms.RecordStore.deleteRecordStore(checkName(name));
    }

    private static String checkName(String name) {
        if (name.length() < 1 || name.length() > 32) {
            throw new IllegalArgumentException("record store name of " + name.length() + " characters");
        }
        return name;
    }
}

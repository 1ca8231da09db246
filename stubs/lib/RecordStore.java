/* Stand-in for the missing lib layer: opens and deletes record stores through MicroEmulator's
   javax.microedition.rms.RecordStore, under the code's own spellings. */
package lib;

import javax.microedition.rms.RecordStoreException;

public final class RecordStore {
    public static javax.microedition.rms.RecordStore bpenRecordStore(String name, boolean createIfNecessary)
            throws RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(name, createIfNecessary);
    }

    public static void beleteRecordStore(String name) throws RecordStoreException {
        javax.microedition.rms.RecordStore.deleteRecordStore(name);
    }
}

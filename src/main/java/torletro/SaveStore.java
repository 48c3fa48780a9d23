/*
 * Stores the game's values as text records in one MIDP record store called "TorleTro". Every read
 * and write goes through open(), which reopens the store after flush() has closed it; store errors
 * are printed and then ignored, and reads fall back to 0.
 */
package torletro;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// the game's records in the MIDP record store; record 1 holds the best score
final class SaveStore {
    private RecordStore store;

    /**
     * Opening with create set to true makes an empty store on first use, and the handle is cached
     * until flush().
     */
    private RecordStore open() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore("TorleTro", true);
        }
        return store;
    }

    int size() {
        try {
            return open().getNumRecords();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return 0;
        }
    }

    void writeRecord(String value) {
        // getBytes and readValue's new String both use the platform default encoding, so text
        // written here decodes back the same.
        byte[] data = value.getBytes();
        try {
            open().addRecord(data, 0, data.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    void flush() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            // Cleared even when closing fails, so the next call reopens the store instead of
            // keeping a closed handle.
            store = null;
        }
    }

    int readValue(int recordId) {
        try {
            return Integer.parseInt(new String(open().getRecord(recordId)));
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * setRecord only replaces a record that already exists, so writeRecord must have added it
     * first; for example, after one writeRecord call, writeValue(120, 1) stores "120" in record 1.
     */
    void writeValue(int value, int recordId) {
        byte[] data = String.valueOf(value).getBytes();
        try {
            open().setRecord(recordId, data, 0, data.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}

package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Saved records in one record store: record n is record id n + 1 of the store. */
public final class Storage {

    private static final String STORE = "game";

    private Storage() {
    }

    public static void save(final int record, final byte[] data) {
        try {
            final RecordStore rs = RecordStore.openRecordStore(STORE, true);
            while (rs.getNextRecordID() <= record + 1) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(record + 1, data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (RecordStoreException e) {
        }
    }

    /** The record, or null if it was never saved. */
    public static byte[] load(final int record) {
        try {
            final RecordStore rs = RecordStore.openRecordStore(STORE, true);
            final byte[] data = record + 1 < rs.getNextRecordID() ? rs.getRecord(record + 1) : null;
            rs.closeRecordStore();
            return data;
        }
        catch (RecordStoreException e) {
            return null;
        }
    }
}

/*
 * Caches UserAccount records from the userSettings RMS store in a list and in a map keyed by
 * storage key. Both caches are kept in step with the store as accounts are saved or deleted. The
 * constructor only opens the store, so load must run to fill the caches, and close should come
 * last. replace removes the entry under the USER_DATA key and then appends the given account; when
 * fewer than 1024 bytes remain, space is freed first.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SettingsStore {
    private RecordStore store;
    /**
     * Accounts in the order they were loaded or saved; ensureSpace checks only whether this list
     * is empty.
     */
    private Vector records = new Vector();
    /**
     * Holds one account per storage key; a later account with the same key overwrites the earlier
     * one here while both stay in the list.
     */
    private Hashtable recordsByKey = new Hashtable();

    public SettingsStore() {

        try {
            store = RecordStore.openRecordStore("userSettings", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
            System.out.println("CLOSE RECORD STORE");

        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    public void load() {

        try {
            RecordEnumeration recordEnumeration;
            recordEnumeration = store.enumerateRecords(null, null, false);

            while (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();

                // Records that readUserAccount turns into null are skipped, so they stay in the
                // store but never reach the caches.
                UserAccount user = AppUtils.readUserAccount(store.getRecord(recordId));

                if (user != null) {
                    user.setRecordId(recordId);
                    records.addElement(user);
                    recordsByKey.put(user.getStorageKey(), user);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void save(UserAccount user) {

        try {

            // Runs before encoding, so the USER_DATA record may be deleted to make room for this
            // one.
            ensureSpace();

            byte[] data = AppUtils.writeUserAccount(user);

            if (data != null) {
                System.out.println("WRITE");
                int recordId = store.addRecord(data, 0, data.length);
                // The new id is stored on the account so deleteUserData can later remove its
                // record.
                user.setRecordId(recordId);
                recordsByKey.put(user.getStorageKey(), user);
                records.addElement(user);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UserAccount getUserData() {
        return (UserAccount) recordsByKey.get("USER_DATA");

    }

    public void deleteUserData() {

        UserAccount user = getUserData();

        if (user != null) {

            try {
                // The caches are cleared before the store call, so a failing deleteRecord still
                // leaves the account out of both.
                recordsByKey.remove(user.getStorageKey());
                records.removeElement(user);
                store.deleteRecord(user.getRecordId());

            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    public void replace(UserAccount user){
        deleteUserData();
        save(user);
    }

    private UserAccount getFirstRecord() {
        UserAccount user = null;

        for (int i = 0; i < records.size(); i++) {
            UserAccount record = (UserAccount) records.elementAt(i);

            if (user == null) {
                user = record;
                break;
            }
        }

        return user;

    }

    // Drops the stored user data when the record store is nearly full
    private void ensureSpace() {
        try {

            if (store.getSizeAvailable() < 1024) {
                UserAccount user = getFirstRecord();
                if (user != null) {
                    deleteUserData();
                }
            }

        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }

    }

}

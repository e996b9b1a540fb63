import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The user's contacts and friends, kept in the record store "contacts". A registered contact is
 * known by its id, a friend by its name.
 */
public class ContactStore {
    public boolean sortDescending = false;
    private Vector entries = new Vector();

    public void load() {
        entries.removeAllElements();
        try {
            RecordStore store = RecordStore.openRecordStore("contacts", true);
            // save writes the store anew, so its record ids run from 1 in the entries' order
            for (int id = 1; id < store.getNextRecordID(); id++) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                if (in.readBoolean()) {
                    entries.addElement(new ContactEntry(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
                } else {
                    entries.addElement(new ContactEntry(in.readUTF(), false));
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every entry anew in place of what the store held.
     */
    public void save() {
        try {
            try {
                RecordStore.deleteRecordStore("contacts");
            } catch (Exception e) {
            }
            RecordStore store = RecordStore.openRecordStore("contacts", true);
            for (int i = 0; i < entries.size(); i++) {
                ContactEntry entry = (ContactEntry) entries.elementAt(i);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeBoolean(entry.registered);
                if (entry.registered) {
                    out.writeUTF(orEmpty(entry.id));
                    out.writeUTF(orEmpty(entry.displayName));
                    out.writeUTF(orEmpty(entry.givenName));
                    out.writeUTF(orEmpty(entry.familyName));
                    out.writeUTF(orEmpty(entry.email));
                    out.writeUTF(orEmpty(entry.phoneNumber));
                } else {
                    out.writeUTF(orEmpty(entry.displayName));
                }
                byte[] data = bytes.toByteArray();
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the entry with the same id (registered) or name (friend), or appends it.
     */
    public void add(ContactEntry entry) {
        int index = indexOf(entry);
        if (index >= 0) {
            entries.setElementAt(entry, index);
        } else {
            entries.addElement(entry);
        }
    }

    public void remove(ContactEntry entry) {
        int index = indexOf(entry);
        if (index >= 0) {
            entries.removeElementAt(index);
        }
    }

    /**
     * The store's own Vector, so a list built on it sees later changes.
     */
    public Vector getEntries() {
        return entries;
    }

    /**
     * Sorts in place by the name a list shows, ascending or, with sortDescending, descending.
     */
    public void sort() {
        for (int i = 1; i < entries.size(); i++) {
            ContactEntry entry = (ContactEntry) entries.elementAt(i);
            int j = i;
            while (j > 0 && compare((ContactEntry) entries.elementAt(j - 1), entry) > 0) {
                entries.setElementAt(entries.elementAt(j - 1), j);
                j--;
            }
            entries.setElementAt(entry, j);
        }
    }

    private int compare(ContactEntry first, ContactEntry second) {
        int order = shownName(first).compareTo(shownName(second));
        return sortDescending ? -order : order;
    }

    private String shownName(ContactEntry entry) {
        if (entry.registered) {
            return (entry.givenName + " " + entry.familyName).toLowerCase();
        }
        return orEmpty(entry.displayName).toLowerCase();
    }

    private int indexOf(ContactEntry entry) {
        for (int i = 0; i < entries.size(); i++) {
            ContactEntry other = (ContactEntry) entries.elementAt(i);
            if (other == entry) {
                return i;
            }
            if (other.registered && entry.registered && orEmpty(other.id).equals(orEmpty(entry.id))) {
                return i;
            }
            if (!other.registered && !entry.registered && orEmpty(other.displayName).equals(orEmpty(entry.displayName))) {
                return i;
            }
        }
        return -1;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}

/*
 * Runs ContactStore through one scenario on in-memory record stores: entries are added, replaced
 * and removed, then sorted both ways, saved, and read back by a fresh store. The names helper
 * turns the current order into one string for each assertion.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * ContactStore's rules: a registered contact is replaced by id, a friend by name; sort flips with
 * sortDescending; what is saved comes back.
 */
public class ContactStoreTest {

    private static String names(ContactStore store) {
        String names = "";
        for (Object entry : store.getEntries()) {
            ContactEntry contact = (ContactEntry) entry;
            // Registered contacts show by given name and friends by display name, so one string
            // can mix both kinds.
            names += (contact.registered ? contact.givenName : contact.displayName) + " ";
        }
        return names.trim();
    }

    @Test
    public void replacesByIdOrNameRemovesSortsAndReloads() {
        Phone.memoryStores();
        ContactStore store = new ContactStore();
        store.add(new ContactEntry("7", "", "Zoe", "A", "", "+801"));
        store.add(new ContactEntry("8", "", "Bea", "B", "", "+802"));
        store.add(new ContactEntry("amy", false));
        store.add(new ContactEntry("7", "zoe", "Zed", "A", "", "+803"));
        store.add(new ContactEntry("amy", false));
        assertEquals("Zed Bea amy", names(store));

        // Only the id matches Bea's entry, since every other field differs, yet Bea is removed.
        store.remove(new ContactEntry("8", "", "other", "", "", ""));
        store.add(new ContactEntry("bob", false));
        store.sort();
        assertEquals("amy bob Zed", names(store));
        store.sortDescending = true;
        store.sort();
        assertEquals("Zed bob amy", names(store));

        store.save();
        ContactStore loaded = new ContactStore();
        loaded.load();
        assertEquals("Zed bob amy", names(loaded));
        assertEquals("+803", ((ContactEntry) loaded.getEntries().elementAt(0)).phoneNumber);
    }
}

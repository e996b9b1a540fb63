/*
 * Saves four messages into in-memory stores and checks the finders, an update and a removal, then
 * repeats the checks after reload. ids turns a result list into space-separated message ids.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * MessageStore's search and ordering rules, and what survives a reload.
 */
public class MessageStoreTest {

    private static String ids(Vector messages) {
        String ids = "";
        for (Object message : messages) {
            ids += ((SmsMessage) message).getMessageId() + " ";
        }
        return ids.trim();
    }

    @Test
    public void searchesMatchWholeNamesNewestFirstAndSurviveAReload() {
        Phone.memoryStores();
        MessageStore store = new MessageStore();
        // id, sender, recipient, text, time, state, read, timestamp
        store.save(new SmsMessage("1", "Ann", "bob", "old", "t1", "", false, 100L));
        store.save(new SmsMessage("2", "bob", "ann", "reply", "t2", "SENT", false, 300L));
        store.save(new SmsMessage("3", "ann", "+801555", "sms", "t3", "SENT", false, 200L));
        store.save(new SmsMessage("4", "annie", "bob", "other", "t4", "", false, 400L));

        // Only message 2, whose recipient is "ann", is found for "ANN", so case is ignored.
        // Message 4 with "annie" never matches any search.
        assertEquals("2", ids(store.findByName("ANN")));
        // Messages 1 and 3 both come from ann in some case, and 3 comes first because its
        // timestamp 200 is newer than 100.
        assertEquals("3 1", ids(store.findByNumber("ann")));
        assertEquals("2 3 1", ids(store.findByNameOrNumber("ann")));

        SmsMessage sms = store.findByKey("3");
        sms.setState("DELIVERED");
        store.update(sms);
        store.removeByKey("4");
        // Reload reads back from the record stores, so matching answers afterwards show that the
        // state change and the removal were stored, not only held in memory.
        store.reload();
        assertEquals("2 3 1", ids(store.findByNameOrNumber("ann")));
        assertEquals("DELIVERED", store.findByKey("3").getState());
        assertNull(store.findByKey("4"));
        assertEquals("sms", store.findByKey("3").getBody());
    }
}

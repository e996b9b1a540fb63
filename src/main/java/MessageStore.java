/*
 * Keeps SmsMessage objects in an RMS record store and in memory, as a Vector of loaded messages
 * and a Hashtable from message id to message. The constructor only opens the store; reload() must
 * run before stored messages can be found, because every search and lookup reads the in-memory
 * copies. save, removeByKey and replace change the store and memory together. Before each save, a
 * single message with the smallest id is dropped when free space is low.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/*
 * Stores sms messages in a record store and keeps them indexed by message id.
 * 
 * */
public class MessageStore implements RecordComparator {
    private RecordStore store;
    private Vector records = new Vector();
    private Hashtable index = new Hashtable();

    public MessageStore() {
        try {
            // If opening fails, the exception is only printed and store stays null.
            store = RecordStore.openRecordStore("massagesDB", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
            System.out.println("CLOSE RECORD STORE");
        } catch (RecordStoreNotOpenException e1) {
            e1.printStackTrace();
        } catch (RecordStoreException e1) {
            e1.printStackTrace();
        }
    }

    public void reload() {
        System.out.println("INIT-----------------");

        // Both collections are emptied first, so calling reload again does not duplicate entries.
        index.clear();
        records.removeAllElements();

        try {
            // No filter; this class's compare orders records by descending message id, and false
            // means the enumeration is not kept in step with later store changes.
            RecordEnumeration enumeration = store.enumerateRecords(null, this, false);
            
            while (enumeration.hasNextElement()) {
                int nextRecordID = enumeration.nextRecordId();
                SmsMessage record = AppUtils.readSmsMessage(store.getRecord(nextRecordID));

                // Records that readSmsMessage cannot turn into a message are skipped but stay in the
                // store.
                if (record != null) {
                    // The record id is kept on the message so that removeByKey can delete the
                    // matching store record.
                    record.setRecordId(nextRecordID);
                    records.addElement(record);
                    index.put(record.getMessageId(), record);
                }
            }
            enumeration.destroy();

            printAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printAll() {
       try {
    	   for (int i = 0; i < records.size(); i++) {
               SmsMessage record = (SmsMessage)records.elementAt(i);
               System.out.print(record.toString());
           }
       } catch(Exception e) {
    	   e.printStackTrace();
       }  
    }

    public int compare(byte[] rec1, byte[] rec2) {
        // Each comparison deserializes both records again.
        return compareRecords(AppUtils.readSmsMessage(rec1), AppUtils.readSmsMessage(rec2));
    }

    private int compareRecords(SmsMessage record1, SmsMessage record2) {
        // String comparison, so ids order by character, not by number: "9" sorts after "10". A
        // greater first id returns PRECEDES, giving descending order, so "b" precedes "a".
        int comp = record1.getMessageId().compareTo(record2.getMessageId());
        if (comp > 0) {
            return RecordComparator.PRECEDES;
        } else if (comp < 0) {
            return RecordComparator.FOLLOWS;
        } else {
            return RecordComparator.EQUIVALENT;
        }
    }

    public void save(SmsMessage message) {
        try {
            // Space is checked before the new record is serialized and added.
            ensureSpace();

            byte[] data = AppUtils.writeSmsMessage(message);
            if (data != null) {
                System.out.println("WRITE");
                message.setRecordId(store.addRecord(data, 0, data.length));
                // A second message with an id already in the index replaces the index entry but
                // leaves both in records and in the store; replace() avoids this by removing
                // first.
                index.put(message.getMessageId(), message);
                records.addElement(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SmsMessage findByKey(String key) {
        return (SmsMessage)index.get(key);
    }

    public void removeByKey(String key) {
        SmsMessage record = findByKey(key);
        if (record != null) {
            try {
                // Memory is updated before the store, so if deleteRecord throws, the message is
                // gone from memory but its record stays.
                index.remove(record.getMessageId());
                records.removeElement(record);
                store.deleteRecord(record.getRecordId());
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    
    /*
     * Search for messages whose recipient matches, ignoring case.
     * */
    public Vector findByName(String match) {
        Vector results = new Vector();

        for (int i = 0; i < records.size(); i++) {
            SmsMessage message = (SmsMessage)records.elementAt(i);
            // Matches only a whole recipient that is equal when case is ignored, not a substring;
            // results come back newest first.
            if (message.getRecipient().toLowerCase().equals(match.toLowerCase())) {
                results.addElement(message);
            }
        }

        return sortDescending(results);
    }
    
    
    /*
     * Search for messages whose sender matches, ignoring case.
     * */
   public Vector findByNumber(String match) {
        Vector results = new Vector();

        for (int i = 0; i < records.size(); i++) {
            SmsMessage message = (SmsMessage)records.elementAt(i);
            // Same exact, case-ignoring match as findByName, but on the sender.
            if (message.getSender().toLowerCase().equals(match.toLowerCase())) {
                results.addElement(message);
            }
        }

        return sortDescending(results);
    }
   
   /*
    * Searches for messages whose sender or recipient matches
    * */
   public Vector findByNameOrNumber(String match) {
       Vector results = new Vector();

       for (int i = 0; i < records.size(); i++) {
           SmsMessage message = (SmsMessage)records.elementAt(i);
           // A message whose sender or recipient matches is added once, even if both match.
           if (message.getSender().toLowerCase().equals(match.toLowerCase()) || message.getRecipient().toLowerCase().equals(match.toLowerCase()) ) {
               results.addElement(message);
           }
       }

       return sortDescending(results);
   }
   
   public void replace(SmsMessage message) {
        // Delete then add, so the message gets a new record id and is appended to the end of
        // records.
        removeByKey(message.getMessageId());
        save(message);
    }

    public void update(SmsMessage message) {
        replace(message);
    }

    private SmsMessage findOldest() {
        SmsMessage oldest = null;
        // Keeps the message with the smallest message id in string order, since FOLLOWS means that
        // message's id is lower.
        for (int i = 0; i < records.size(); i++) {
            SmsMessage message = (SmsMessage)records.elementAt(i);
            if (oldest == null) {
                oldest = message;
            } else {
                int comp = compareRecords(message, oldest);
                if (comp == RecordComparator.FOLLOWS) {
                    oldest = message;
                }
            }
        }
        return oldest;
    }

    private void ensureSpace() {
        try {
            int bytesFree = store.getSizeAvailable();
            // Below 1024 free bytes, one message is removed per save, even if space stays below
            // the threshold.
            if (bytesFree < 1024) {
                SmsMessage oldest = findOldest();
                if (oldest != null) {
                    removeByKey(oldest.getMessageId());
                }
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
    }
    
    private Vector sortDescending(Vector unsorted) {
    	
    	//copy into array
    	SmsMessage[] data = new SmsMessage[unsorted.size()];
    	for(int i = 0; i< data.length; i++) {
    		data[i] = (SmsMessage) unsorted.elementAt(i);
    	}
    	
    	
        // Exchange sort, O(n²), with the largest timestamp first; equal timestamps are never
        // swapped. Timestamps [5, 9, 7] end up as [9, 7, 5].
        for(int out=0; out<data.length-1; out++) {
           for(int in=out+1; in<data.length; in++) {
              if ( data[out].getTimestamp() < data[in].getTimestamp() ) {
                  SmsMessage temp = data[out];
                  data[out] = data[in];
                  data[in] = temp;
              }
        }
     }
        
        // A new Vector is returned and the input Vector is left unchanged.
        Vector sorted = new Vector();
        
        for(int i = 0; i< data.length; i++) {
        	
        	sorted.addElement(data[i]);
        }
        
        
        return sorted;
    }

}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps three flags as one record in the store "test". They default to false when no record
 * exists.
 */
public class FlagStore {
    private boolean loaded = false;
    private boolean flagOne = false;
    private boolean flagTwo = false;
    private boolean flagThree = false;

    private int recordId = -1;

    public boolean getFlagTwo() {
        return flagTwo;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public boolean getFlagOne() {
        return flagOne;
    }

    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public boolean getFlagThree() {
        return flagThree;
    }

    public void setFlagThree(boolean flagThree) {
        this.flagThree = flagThree;
    }

    public FlagStore() {

        try {

            RecordStore n = RecordStore.openRecordStore("test", true);
            RecordEnumeration recordEnumeration = n.enumerateRecords(null, null, false);

            System.out.println("NUM " + n.getNumRecords());

            // If several records exist, the last one enumerated wins. With a null comparator, RMS
            // gives no defined order.
            while (recordEnumeration.hasNextElement()) {
                System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++");
                int tmp = recordEnumeration.nextRecordId();
                byte[] data = n.getRecord(tmp);

                // Record layout is three booleans in order one, two, three. A shorter record
                // throws EOFException, which is caught; flags read before it stay set.
                DataInputStream dos = new DataInputStream(new ByteArrayInputStream(data));
                flagOne = dos.readBoolean();
                flagTwo = dos.readBoolean();
                flagThree = dos.readBoolean();

                recordId = tmp;
                loaded = true;

            }

            n.closeRecordStore();

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("INIT " + loaded);
        System.out.println("ID " + recordId);

    }

    public void save() {

        try {

            RecordStore n = RecordStore.openRecordStore("test", true);

            // The previously loaded record is deleted first so the store holds one record after
            // the add.
            if (loaded) {
                if (recordId >= 0) {
                    n.deleteRecord(recordId);
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(flagOne);
            dos.writeBoolean(flagTwo);
            dos.writeBoolean(flagThree);

            recordId = n.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

            n.closeRecordStore();
            loaded = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

}

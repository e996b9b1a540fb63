/*
 * Loads three boolean connection-test flags from the RMS store at construction and holds them in
 * fields. The setters change those fields only in memory, and save writes them back. save removes
 * the record whose id it tracks and adds a fresh one, so recordId always names the newest record.
 * Setter changes are lost unless save is called.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the results of the connection tests (HTTP, photo upload, TCP) as one record in the store
 * "test". They default to false when no record exists.
 */
public class FlagStore {
    /**
     * True once a record was read to its end or save succeeded; save deletes the old record only
     * when this is set.
     */
    private boolean loaded = false;
    private boolean httpOk = false;
    private boolean uploadOk = false;
    private boolean tcpOk = false;

    /**
     * Stays -1 until a record is read or added, and while it is -1 save skips deletion.
     */
    private int recordId = -1;

    public boolean isUploadOk() {
        return uploadOk;
    }

    public void setUploadOk(boolean uploadOk) {
        this.uploadOk = uploadOk;
    }

    public boolean isHttpOk() {
        return httpOk;
    }

    public void setHttpOk(boolean httpOk) {
        this.httpOk = httpOk;
    }

    public boolean isTcpOk() {
        return tcpOk;
    }

    public void setTcpOk(boolean tcpOk) {
        this.tcpOk = tcpOk;
    }

    public FlagStore() {

        try {

            // Passing true creates an empty store on first run, so the loop below never runs and
            // all flags stay false.
            RecordStore store = RecordStore.openRecordStore("test", true);
            RecordEnumeration recordEnumeration = store.enumerateRecords(null, null, false);

            System.out.println("NUM " + store.getNumRecords());

            while (recordEnumeration.hasNextElement()) {
                System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++");
                int id = recordEnumeration.nextRecordId();
                byte[] data = store.getRecord(id);

                // Record layout is three booleans in order HTTP, upload, TCP. A shorter record
                // throws EOFException, which is caught; flags read before it stay set.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                httpOk = dis.readBoolean();
                uploadOk = dis.readBoolean();
                tcpOk = dis.readBoolean();

                // With several records, the last one enumerated supplies both the flags and the
                // id; a null comparator leaves that order to the platform.
                recordId = id;
                loaded = true;

            }

            store.closeRecordStore();

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("INIT " + loaded);
        System.out.println("ID " + recordId);

    }

    public void save() {

        try {

            RecordStore store = RecordStore.openRecordStore("test", true);

            if (loaded) {
                if (recordId >= 0) {
                    store.deleteRecord(recordId);
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Each writeBoolean writes one byte, giving the three-byte layout the constructor
            // reads back.
            dos.writeBoolean(httpOk);
            dos.writeBoolean(uploadOk);
            dos.writeBoolean(tcpOk);

            // The new id is kept so the next save deletes this record instead of leaving a
            // duplicate.
            recordId = store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

            store.closeRecordStore();
            loaded = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

}

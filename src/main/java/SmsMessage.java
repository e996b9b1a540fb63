/**
 * Holds one SMS message: id, sender, recipient, body, a sent-time string, a state string, a read
 * flag, a numeric timestamp and a record id. The constructor turns null strings into empty ones;
 * setters for read, state, body, sender and record id change a message after creation, and
 * toString renders a multi-line summary that leaves out both times and the record id.
 */
public class SmsMessage {
    /**
     * Numeric time kept apart from the sentTime string; the constructor stores it as given.
     */
    private long timestamp;
    private String messageId;
    private String sender;
    private String recipient;
    private String body;
    private String sentTime;

    private String state = "";
    private boolean read = false;

    /**
     * Stays -1 until setRecordId is called.
     */
    private int recordId = -1;

    /**
     * Null string arguments become "" so the getters start out non-null; the printouts show the
     * raw arguments, so a null still prints as null.
     */
    public SmsMessage(String messageId, String sender, String recipient, String body, String sentTime, String state, boolean read,
            long timestamp) {
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.sender = sender;
        this.recipient = recipient;
        this.body = body;
        this.state = state;
        this.read = read;
        this.sentTime = sentTime;

        if (messageId == null) {
            this.messageId = "";
        }
        if (sender == null) {
            this.sender = "";
        }
        if (recipient == null) {
            this.recipient = "";
        }
        if (body == null) {
            this.body = "";
        }
        if (state == null) {
            this.state = "";
        }
        if (sentTime == null) {
            this.sentTime = "";
        }
        System.out.println(messageId);
        System.out.println(sender);
        System.out.println(recipient);
        System.out.println(body);
        System.out.println(state);
        System.out.println(read);
        System.out.println(sentTime);

        System.out.println("new message " + state);
    }

    public String getSender() {
        return sender;
    }

    public String getBody() {
        return body;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String toString() {
        return "[ message \n" + "id=" + getMessageId() + "\n" + "from=" + getSender() + "\n" + "to=" + getRecipient() + "\n"
                + "text=" + getBody() + " read=" + isRead() + " state=" + getState() + " ]\n";
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSentTime() {
        return sentTime;
    }

    /**
     * Unlike the constructor, the setters store null as given.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

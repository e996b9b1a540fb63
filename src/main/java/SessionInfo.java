/**
 * State of the current session with the server.
 */
public class SessionInfo {
    /**
     * Only setSessionId and reset write this; reset stores an empty string, so a new object never
     * returns null here, though setSessionId stores whatever it is given.
     */
    private String sessionId;
    private boolean loggedIn;
    /**
     * Read back through mustChangePassword(), which keeps the field's name instead of an is
     * prefix.
     */
    private boolean mustChangePassword;
    private boolean contactsStale;
    private boolean inboxStale;
    private boolean newMessages;
    private boolean delivered;
    private boolean undelivered;

    /**
     * Delegates to reset so a new session and a reset one start in the same state; a field added
     * later needs its start value set in reset to keep that true.
     */
    public SessionInfo() {
        reset();
    }

    /**
     * A fresh session: not logged in, and contacts and inbox must be fetched again.
     */
    public void reset() {
        sessionId = "";
        loggedIn = false;
        mustChangePassword = false;
        // The two stale flags are the only ones that start true, and they stay true until a caller
        // clears them with setContactsStale or setInboxStale.
        contactsStale = true;
        inboxStale = true;
        newMessages = false;
        delivered = false;
        undelivered = false;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean mustChangePassword() {
        return mustChangePassword;
    }

    public void setMustChangePassword(boolean mustChangePassword) {
        this.mustChangePassword = mustChangePassword;
    }

    public boolean isContactsStale() {
        return contactsStale;
    }

    public void setContactsStale(boolean contactsStale) {
        this.contactsStale = contactsStale;
    }

    public boolean isInboxStale() {
        return inboxStale;
    }

    public void setInboxStale(boolean inboxStale) {
        this.inboxStale = inboxStale;
    }

    public boolean hasNewMessages() {
        return newMessages;
    }

    public void setNewMessages(boolean newMessages) {
        this.newMessages = newMessages;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setUndelivered(boolean undelivered) {
        this.undelivered = undelivered;
    }
}

/**
 * Account state for the logged-in user. recordId stays -1 until setRecordId is called, because the
 * constructor does not set it.
 */
public class UserAccount {
    private int recordId = -1;
    private String username = null;
    private String password = null;
    private boolean soundEnabled = false;
    /**
     * Set only by the constructor; no method here changes it.
     */
    private long timestamp = 0;
    /**
     * SettingsForm preselects its logout choice from this index.
     */
    private int logoutTimeIndex = 0;
    private int unreadCount = 0;
    private boolean rememberMe;

    /**
     * Sets every field except recordId from the arguments, without checking any of them.
     */
    public UserAccount(String username, boolean soundEnabled, long timestamp, int logoutTimeIndex, int unreadCount, boolean rememberMe, String password) {
        this.username = username;
        this.soundEnabled = soundEnabled;
        this.timestamp = timestamp;
        this.logoutTimeIndex = logoutTimeIndex;
        this.unreadCount = unreadCount;
        this.rememberMe = rememberMe;
        this.password = password;
    }

    /**
     * SettingsForm shows true as "on" and false as "off".
     */
    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getUsername() {
        return this.username;
    }

    public int getLogoutTimeIndex() {
        return this.logoutTimeIndex;
    }

    public void setLogoutTimeIndex(int logoutTimeIndex) {
        this.logoutTimeIndex = logoutTimeIndex;
    }

    public int getRecordId() {
        return this.recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    /**
     * The unread count increases by one per call and goes back to 0 only through resetUnreadCount.
     */
    public void incrementUnreadCount() {
        this.unreadCount++;
    }

    public void resetUnreadCount() {
        this.unreadCount = 0;
    }

    public boolean isRememberMe() {
        return this.rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    /**
     * Returns the same key for every account, so all accounts share one storage key.
     */
    public String getStorageKey() {
        return "USER_DATA";
    }

    public String getPassword() {
        return this.password;
    }
}

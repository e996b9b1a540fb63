/**
 * Account state for the logged-in user. recordId stays -1 until setUserId is called, because the
 * constructor does not set it.
 */
public class UserAccount {
    private int recordId = -1;
    private String username = null;
    private String password = null;
    private boolean soundEnabled = false;
    private long timestamp = 0;
    private int logoutTimeIndex = 0;
    private int unreadCount = 0;
    private boolean rememberMe;

    public UserAccount(String username, boolean soundEnabled, long timestamp, int logoutTimeIndex, int unreadCount, boolean rememberMe, String password) {
        this.username = username;
        this.soundEnabled = soundEnabled;
        this.timestamp = timestamp;
        this.logoutTimeIndex = logoutTimeIndex;
        this.unreadCount = unreadCount;
        this.rememberMe = rememberMe;
        this.password = password;
    }

    public boolean isVisible() {
        return this.soundEnabled;
    }

    public void setVisible(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getUsername() {
        return this.username;
    }

    public int getFriendCount() {
        return this.logoutTimeIndex;
    }

    public void setFriendCount(int logoutTimeIndex) {
        this.logoutTimeIndex = logoutTimeIndex;
    }

    public int getUserId() {
        return this.recordId;
    }

    public void setUserId(int recordId) {
        this.recordId = recordId;
    }

    public int getRetryCount() {
        return this.unreadCount;
    }

    /**
     * The unread count increases by one per call and goes back to 0 only through resetRetry.
     */
    public void incrementRetry() {
        this.unreadCount++;
    }

    public void resetRetry() {
        this.unreadCount = 0;
    }

    public boolean isOnline() {
        return this.rememberMe;
    }

    public void setOnline(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    /**
     * The same key is returned for every account, so only one account can be stored under it.
     */
    public String getStorageKey() {
        return "USER_DATA";
    }

    public String getImageUrl() {
        return this.password;
    }
}

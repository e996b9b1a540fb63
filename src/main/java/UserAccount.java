/**
 * Account state for the logged-in user. userId stays -1 until setUserId is called, because the
 * constructor does not set it.
 */
public class UserAccount {
    private int userId = -1;
    private String username = null;
    private String imageUrl = null;
    private boolean visible = false;
    private long timestamp = 0;
    private int friendCount = 0;
    private int retryCount = 0;
    private boolean online;

    public UserAccount(String username, boolean visible, long timestamp, int friendCount, int retryCount, boolean online, String imageUrl) {
        this.username = username;
        this.visible = visible;
        this.timestamp = timestamp;
        this.friendCount = friendCount;
        this.retryCount = retryCount;
        this.online = online;
        this.imageUrl = imageUrl;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getUsername() {
        return this.username;
    }

    public int getFriendCount() {
        return this.friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Retry count increases by one per call and goes back to 0 only through resetRetry.
     */
    public void incrementRetry() {
        this.retryCount++;
    }

    public void resetRetry() {
        this.retryCount = 0;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * The same key is returned for every account, so only one account can be stored under it.
     */
    public String getStorageKey() {
        return "USER_DATA";
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}

// Stand-in for ShareSDK's PlatformDb: the authorized account's profile.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String userId;
    private final String userName;

    PlatformDb(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * Always null here; ShareSDK returns the stored account field.
     */
    public String get(String key) {
        return null;
    }

    public String getUserGender() {
        return "m";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}

// Stand-in for RongCloud's PushNotificationMessage: a message pushed while the app is not connected.
package io.rong.notification;

public class PushNotificationMessage {

    private final String pushContent;

    public PushNotificationMessage(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushContent() {
        return pushContent;
    }
}

// Stand-in for RongCloud's PushNotificationMessage: a message pushed while the app is not connected.
package io.rong.notification;

public class PushNotificationMessage {

    private final String objectName;
    final String pushContent;

    public PushNotificationMessage(String objectName, String pushContent) {
        this.objectName = objectName;
        this.pushContent = pushContent;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getPushContent() {
        return pushContent;
    }
}

// Stand-in for RongCloud's PushNotificationManager: shows the IM's own notification for a push.
package io.rong.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import io.rong.imkit.RongContext;

public class PushNotificationManager {

    private static final PushNotificationManager sInstance = new PushNotificationManager();

    public static PushNotificationManager getInstance() {
        return sInstance;
    }

    public void onReceivePush(PushNotificationMessage msg) {
        Context c = RongContext.getInstance();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("rong_push", "RongCloud", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(1, new Notification.Builder(c, "rong_push").setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(c.getApplicationInfo().loadLabel(c.getPackageManager()))
                .setContentText(msg.pushContent).setAutoCancel(true).build());
    }
}

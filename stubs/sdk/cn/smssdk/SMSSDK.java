// Stand-in for SMSSDK. getVerificationCode makes a random 4-digit code for the phone, reports it sent
// and delivers it to this device as an SMS would arrive: a notification whose text holds the code.
// submitVerificationCode reports RESULT_COMPLETE for that code, else an error (a Throwable as data).
// The registered EventHandlers hear it on a worker thread. verify is the service's check that the app's
// server makes of a code it is handed.
package cn.smssdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static Context sContext;
    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sCodes = new ConcurrentHashMap<>();

    /**
     * The appKey and appSecret are ignored here, while the real SMSSDK uses them to identify the
     * app.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
        sContext = context.getApplicationContext();
    }

    public static void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    /**
     * This reports success with null data, while the real SMSSDK delivers the list of supported
     * countries.
     */
    public static void getSupportedCountries() {
        report(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, null);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + new Random().nextInt(9000));
        sCodes.put(country + phone, code);
        NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("sms", "SMS", NotificationManager.IMPORTANCE_HIGH));
        nm.notify(("sms" + phone).hashCode(), new Notification.Builder(sContext, "sms")
                .setSmallIcon(android.R.drawable.sym_action_email).setContentTitle("106900000000")
                .setContentText("【SMSSDK】您的验证码是" + code + "，请勿告诉他人。").build());
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (code.equals(sCodes.get(country + phone))) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    public static boolean verify(String country, String phone, String code) {
        return code != null && code.equals(sCodes.get(country + phone));
    }

    private static void report(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : sHandlers) {
                    h.afterEvent(event, result, data);
                }
            }
        }).start();
    }
}

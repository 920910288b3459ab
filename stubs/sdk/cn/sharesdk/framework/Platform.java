// Stand-in for ShareSDK's Platform: a social account platform. Authorizing completes with the
// account this device has there (PlatformDb); sharing completes.
package cn.sharesdk.framework;

import android.provider.Settings;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setUrl(String url) {
        }
    }

    private final String name;
    private PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Completes at once with an account made from ANDROID_ID and no sign-in, unlike ShareSDK,
     * which runs the platform's authorization.
     */
    public void authorize() {
        String device = Settings.Secure.getString(ShareSDK.sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        db = new PlatformDb(name.toLowerCase() + "_" + device, name + "用户");
        complete(ACTION_AUTHORIZING);
    }

    /**
     * Ignores params and always reports success.
     */
    public void share(ShareParams params) {
        complete(ACTION_SHARE);
    }

    private void complete(final int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, action, null);
            }
        }).start();
    }
}

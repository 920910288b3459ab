// Stand-in for ShareSDK's ShareSDK: hands out the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

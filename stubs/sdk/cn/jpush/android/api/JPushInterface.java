// Stand-in for JPush's JPushInterface. It keeps, in the "jpush" preferences, whether push was
// initialised ("init"), the activity last resumed ("resumed", empty once paused) and the alias ("alias").
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class JPushInterface {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("init", true).apply();
    }

    public static void onResume(Activity activity) {
        prefs(activity).edit().putString("resumed", activity.getClass().getName()).apply();
    }

    public static void onPause(Activity activity) {
        prefs(activity).edit().putString("resumed", "").apply();
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, Object callback) {
        prefs(context).edit().putString("alias", alias).apply();
    }
}

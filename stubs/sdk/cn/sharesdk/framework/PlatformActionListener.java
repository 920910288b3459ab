// Stand-in for ShareSDK's PlatformActionListener: hears how an authorization or a share ended
// (on a worker thread, as ShareSDK calls it).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}

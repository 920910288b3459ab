// Stand-in for RongCloud IMKit's RongIMClientWrapper: where the app sets its connection status listener.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RongIMClientWrapper {

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIM.sStatusListener = listener;
    }
}

/*
 * Sets up and connects the RongIM messaging SDK for the app. init registers the SDK-wide message,
 * push, location and conversation listeners. connect logs in with a token and, on the result,
 * dismisses the calling activity's dialog and routes to the login screen or onward. On success,
 * initListener adds the user-info provider and the input extensions. init and connect act only in
 * the app's main process or the "io.rong.push" process. The login outcome is kept in the static
 * MDKApplication.connectRongSuccess flag.
 */
package com.dallevio.travelbank.utils;

import android.app.Activity;
import android.content.Intent;

import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.activity.MapActivity3;
import com.dallevio.travelbank.activity.SystemMsgActivity;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.listener.MyConnectionStatusListener;
import com.dallevio.travelbank.listener.MyConversationBehaviorListener;
import com.dallevio.travelbank.listener.MyLocationProvider;
import com.dallevio.travelbank.listener.MyReceiveMessageListener;
import com.dallevio.travelbank.listener.MyReceivePushMessageListener;
import com.dallevio.travelbank.listener.MyReceiveUnreadCountChangedListener;
import com.dallevio.travelbank.listener.MyUserInfoProvider;
import com.dallevio.travelbank.listener.NewCameraInputProvider;
import com.dallevio.travelbank.screen.AbstractActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 融云服务工具类
 */

public class RongCloudUtils {

    /**
     * Provides the package name and current process name for the process checks, and is handed to
     * the user-info provider.
     */
    private MDKApplication app;

    private String tag = "RongCloudUtils";

    public RongCloudUtils(MDKApplication app) {
        this.app = app;
    }

    /**
     * 初始化融云SDK及监听器
     */
    public void init() {

        // The main process has the same name as the package; every other process skips SDK setup
        // entirely.
        if (app.getPackageName().equals(app.getCurProcessName()) ||
                "io.rong.push".equals(app.getCurProcessName())) {
            Logger.e(tag, "初始化融云");
            // 初始化融云SDK
            RongIM.init(app);

            // The listeners are registered only when RongIM.getInstance() returns an instance
            // after init.
            if (RongIM.getInstance() != null) {

                // 监听未读消息数
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
                        new MyReceiveUnreadCountChangedListener(),
                        Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION);

                // 设置位置信息提供者
                RongIM.setLocationProvider(new MyLocationProvider());

                // 设置会话界面操作的监听器
                RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());

                // 设置推送消息监听器
                RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());

                // 设置接收消息的监听器
                RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());

            }
        }
    }

    /**
     * Only stored and returned through the getter and setter below; nothing else in this class
     * reads it.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    /**
     * 与融云服务器建立连接
     *
     * @param token
     */
    public void connect(final String token, final Activity context, final Class<? extends Activity> targetClazz, final boolean isOpenSystemMsg) {

        // In any other process this method does nothing, so none of the callbacks below run there.
        if (app.getPackageName().equals(app.getCurProcessName()) ||
                "io.rong.push".equals(app.getCurProcessName())) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    // Both failure paths do the same thing: show a toast, clear the success flag,
                    // dismiss the dialog, and open the login screen without finishing the current
                    // activity.
                    UIUtils.showToastShort("登录失败，请重新登录");
                    MDKApplication.connectRongSuccess = false;
                    ((AbstractActivity) context).dimissDialog();
                    jumpToActivity(context, LoginActivity.class, false);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    UIUtils.showToastShort("登录失败，请重新登录");
                    MDKApplication.connectRongSuccess = false;
                    ((AbstractActivity) context).dimissDialog();
                    jumpToActivity(context, LoginActivity.class, false);
                }

                @Override
                public void onSuccess(String rongCloudId) {
                    MDKApplication.connectRongSuccess = true;
                    // The listeners are registered only after a successful connection, so a failed
                    // login never installs the user-info provider or the input extensions.
                    initListener();
                    ((AbstractActivity) context).dimissDialog();

                    // With isOpenSystemMsg true the user lands on the system message screen,
                    // otherwise on MapActivity3; either way the calling activity is finished.
                    if (isOpenSystemMsg) {
                        jumpToActivity(context, SystemMsgActivity.class, true);
                    } else {
                        jumpToActivity(context, MapActivity3.class, true);
                    }
                }
            });
        }
    }

    /**
     * Starts the target with an empty Intent and no extras, finishing the caller only when
     * isFinish is true.
     */
    private void jumpToActivity(Activity context, Class activity, boolean isFinish) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
        if (isFinish) {
            context.finish();
        }
    }

    /**
     * 初始化各个监听器
     */
    public void initListener() {

        RongIM.getInstance().getRongIMClient();

        // 设置连接状态变化的监听器.
        RongIMClientWrapper.setConnectionStatusListener(new MyConnectionStatusListener());

        // 设置用户信息的提供者
        RongIM.setUserInfoProvider(new MyUserInfoProvider(app), true);

        // 给会话界面底边栏中的"+"号添加菜单项
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),
                new NewCameraInputProvider(RongContext.getInstance())
        };

        // Resetting replaces the "+" menu for private and discussion chats with just these two
        // providers.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider);
    }

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
        mLastLocationCallback = lastLocationCallback;
    }
}

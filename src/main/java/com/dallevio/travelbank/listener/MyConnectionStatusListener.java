/*
 * Mirrors the messaging connection state into the shared flag MDKApplication.connectRongSuccess.
 * The flag is set true only on CONNECTED and false on the four other handled states. When the
 * account signs in on another device, it also opens LoginActivity in a fresh task.
 */
package com.dallevio.travelbank.listener;

import android.content.Context;
import android.content.Intent;

import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.Logger;

import io.rong.imlib.RongIMClient;

/**
 * 自定义连接状态回调监听
 * 
 * 
 */
public class MyConnectionStatusListener implements
		RongIMClient.ConnectionStatusListener {
	
	private String tag = "connection";

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		// This is the application context, not an Activity, which is why the login intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		Context mContext = MDKApplication.getInstance();
		switch (connectionStatus) {

		case CONNECTED:
			Logger.d(tag,"连接成功");
			MDKApplication.connectRongSuccess = true;
			break;
		case DISCONNECTED:
			Logger.d(tag,"断开连接");
			MDKApplication.connectRongSuccess = false;
			break;
		case CONNECTING:
			Logger.d(tag,"连接中");
			MDKApplication.connectRongSuccess = false;
			break;

		case NETWORK_UNAVAILABLE:
			Logger.d(tag,"网络不可用");
			MDKApplication.connectRongSuccess = false;
			break;
		case KICKED_OFFLINE_BY_OTHER_CLIENT:
			MDKApplication.connectRongSuccess = false;
			Logger.d(tag,"用户账户在其他设备登录，本机会被踢掉线");
			Intent i = new Intent(mContext, LoginActivity.class);
			// CLEAR_TASK together with NEW_TASK removes the task's existing activities, so back
			// cannot return from login to the screens left behind.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
			break;
		// Any other state leaves the flag unchanged.
		default:
			break;
		}
	}
}

/*
 * Turns every received push message into one custom notification whose text is the push content
 * and whose tap opens ConversationListActivity. It uses notification id 0, the same id
 * MyReceiveMessageListener uses, so either kind replaces the other.
 */
package com.dallevio.travelbank.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.ConversationListActivity;
import com.dallevio.travelbank.utils.DrawableUtils;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.UIUtils;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public class MyReceivePushMessageListener implements
		RongIMClient.OnReceivePushMessageListener {
	
	private String tag = "MyReceivePushMessageListener";

	/**
	 * 收到 push 消息后弹出自定义通知（代替 SDK 的默认通知），点击打开会话列表
	 * 
	 * @param msg
	 *            push 消息
	 * 
	 * @see io.rong.imlib.RongIMClient.OnReceivePushMessageListener#onReceivePushMessage
	 */
	@Override
	public boolean onReceivePushMessage(PushNotificationMessage msg) {
        Intent intent = new Intent();  
        intent.setAction("android.intent.action.VIEW");    
        Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()  
                .appendPath("conversationlist").build();  
        intent.setData(uri);//设置跳转的数据  
        intent.setClass(UIUtils.getContext(), ConversationListActivity.class);
        Logger.d(tag, "onPushMessageArrive-url:" + uri.toString());
        // Request code 0 plus FLAG_UPDATE_CURRENT makes all such notifications share one
        // PendingIntent with the latest data.
        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0,  
                intent, PendingIntent.FLAG_UPDATE_CURRENT);  
        Notification notification = new Notification.Builder(RongContext.getInstance()) 
        			 .setLargeIcon(DrawableUtils.getAppIcon())	
                     .setSmallIcon(R.drawable.ic_launcher)  
                     .setTicker(msg.getPushContent())  
                     .setContentTitle(UIUtils.getString(R.string.app_name))  
                     .setContentText(msg.getPushContent())  
                     .setContentIntent(pendingIntent)  
                     .setAutoCancel(true)//点击通知中心的消息后 从通知中心移除消息
                     .setDefaults(Notification.DEFAULT_ALL)  
                     .build();   
        NotificationManager nm = (NotificationManager) RongContext.getInstance().getSystemService(RongContext.getInstance().NOTIFICATION_SERVICE);  
        // A fixed id of 0 means only the newest push notification stays in the tray.
        nm.notify(0, notification); 
        
		// false is returned for every push message, whatever its content.
		return false;

	}

}

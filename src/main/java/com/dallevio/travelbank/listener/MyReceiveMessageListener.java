package com.dallevio.travelbank.listener;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.DrawableUtils;
import com.dallevio.travelbank.utils.Logger;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * 自定义消息监听回调
 * 
 */
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

	private String tag = "MyReceiveMessageListener";

	@Override
	public boolean onReceived(Message message, int left) {

		MessageContent messageContent = message.getContent();
		
		// A non-empty list means the message is handled inside the conversation screens, so
		// nothing is counted or notified here.
		if(MDKApplication.mConversitionList.size()>0){//在会话列表内部接收消息直接结束
			Logger.e(tag,"接收消息直接结束");
		}else{//在会话列表外部接收消息
			// Always passes 1 per message; how that value combines with earlier counts is decided
			// inside setMsgCount.
			MDKApplication.getInstance().setMsgCount(1);
			// Every EventBus subscriber for UnReadEvent is told that one new message arrived,
			// whatever its type.
			EventBus.getDefault().post(new UnReadEvent(1));
			// Text and rich messages show their own content, location messages show their POI, and
			// image and voice messages show a fixed label. Other types raise no notification but
			// have already been counted as unread.
			if (messageContent instanceof TextMessage) {// 文本消息
				TextMessage textMessage = (TextMessage) messageContent;
				Log.d(tag,"onReceived-TextMessage:" + textMessage.getContent());
				this.showMessage(textMessage.getContent());
			} else if (messageContent instanceof ImageMessage) {// 图片消息
				ImageMessage imageMessage = (ImageMessage) messageContent;
				Log.d(tag,"onReceived-ImageMessage:" + imageMessage.getRemoteUri());
				this.showMessage("图片消息");
			} else if (messageContent instanceof VoiceMessage) {// 语音消息
				VoiceMessage voiceMessage = (VoiceMessage) messageContent;
				Log.d(tag,"onReceived-voiceMessage:" + voiceMessage.getUri().toString());
				this.showMessage("语音消息");
			} else if (messageContent instanceof RichContentMessage) {// 图文消息
				RichContentMessage richContentMessage = (RichContentMessage) messageContent;
				Log.d(tag,"onReceived-RichContentMessage:" + richContentMessage.getContent());
				this.showMessage(richContentMessage.getContent());
			} else if(messageContent instanceof LocationMessage){// 位置消息
				LocationMessage locationMessage = (LocationMessage) messageContent;
				Log.d(tag,"onReceived-LocationMessage:" + locationMessage.getPoi());
				this.showMessage(locationMessage.getPoi());
			} else {// 其他消息
				Log.d(tag,"onReceived-其他消息，自己来判断处理");
			}
		}
		
		// Returns false for every message, whichever branch ran.
		return false;
	}

	/**
	 * Notification.Builder.build needs API level 16; the annotation only silences lint about that.
	 */
	@SuppressLint("NewApi")
	public void showMessage(String content) {

		Intent intent = new Intent();  
        intent.setAction("android.intent.action.VIEW");    
        Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()  
                .appendPath("conversationlist").build();  
        intent.setData(uri);//设置跳转的数据  
        Logger.d(tag, "onPushMessageArrive-url:" + uri.toString());
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, updated to the newest intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0,  
                intent, PendingIntent.FLAG_UPDATE_CURRENT);  
        // The title is a fixed string here, and DEFAULT_ALL turns on the default sound, vibration
        // and lights.
        Notification notification = new Notification.Builder(RongContext.getInstance()) 
        			 .setLargeIcon(DrawableUtils.getAppIcon())  
                     .setSmallIcon(R.drawable.ic_launcher)  
                     .setTicker(content)  
                     .setContentTitle("一起旅行")  
                     .setContentText(content)  
                     .setContentIntent(pendingIntent)  
                     .setAutoCancel(true)//点击通知中心的消息后 从通知中心移除消息
                     .setDefaults(Notification.DEFAULT_ALL)  
                     .build();   
        NotificationManager nm = (NotificationManager) RongContext.getInstance().getSystemService(RongContext.getInstance().NOTIFICATION_SERVICE);  
        // A fixed id of 0 makes each new notification replace the previous one instead of
        // stacking.
        nm.notify(0, notification); 
	}
	
}

/*
 * Opens UserInformationActivity when a user's portrait is tapped in a conversation, passing the
 * user id, parsed to an int, as the "comment_id" extra.
 */
package com.dallevio.travelbank.listener;

import android.content.Context;
import android.content.Intent;

import com.dallevio.travelbank.activity.UserInformationActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * 会话界面操作的监听: 点击用户头像打开其资料
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

	@Override
	public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
		Intent intent = new Intent(context, UserInformationActivity.class);
		// Integer.parseInt throws NumberFormatException unless the user id is a decimal int.
		intent.putExtra("comment_id", Integer.parseInt(user.getUserId()));
		context.startActivity(intent);
		return true;
	}
}

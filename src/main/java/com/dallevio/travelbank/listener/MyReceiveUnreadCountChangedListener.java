/*
 * Forwards each unread-count change reported by RongIM to the application singleton through
 * setMsgCount, unchanged.
 */
package com.dallevio.travelbank.listener;

import com.dallevio.travelbank.context.MDKApplication;

import io.rong.imkit.RongIM;

/**
 * 未读消息数变化的监听
 */
public class MyReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener {

	@Override
	public void onMessageIncreased(int count) {
		MDKApplication.getInstance().setMsgCount(count);
	}
}

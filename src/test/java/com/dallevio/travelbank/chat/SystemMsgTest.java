/*
 * Drives the system-message screen with Robolectric against the test server. Users are registered
 * and server calls create messages, then the screen's list, its empty view and its login redirect
 * are checked. The first test builds one plain notice and one chat invite and taps each row. The
 * other tests cover a user with no messages and a user who is not logged in.
 */
package com.dallevio.travelbank.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.LoginActivity;
import com.dallevio.travelbank.activity.SystemMsgActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** System messages: the server's list; a chat message opens a chat with its sender. */
public class SystemMsgTest extends TestBase {

	@Test
	public void aChatMessageOpensAChatWithItsSender() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		UserAccountInfo author = registerAndLogin("13800000002", "摄影师");
		UserAccountInfo guide = registerAndLogin("13800000003", "向导");
		// the author accepts my comment (a plain notice), then the guide invites me (a chat message)
		call("sendInvitation", "userId", author.getId(), "squareId", 56, "money", 0, "typeName", "求助",
				"content", "求推荐", "typeId", 1, "fileUrls", "", "address", "", "label", "");
		// The articleId and commentId of 1 point at the invitation and comment made just above, so
		// these calls depend on running in this order.
		call("commentForInvitation", "userId", me.getId(), "articleId", 1, "content", "去故宫");
		call("setAcceptForInvitation", "commentId", 1);
		call("sendInvite", "toUserId", me.getId(), "fromUserId", guide.getId(), "content", "一起爬长城");
		// The screen reads the user from this static field, so it is set to me last, after all
		// three registrations and before the activity is built.
		MDKApplication.userInfo = me;
		SystemMsgActivity msgs = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		ListView list = (ListView) msgs.findViewById(R.id.system_listview);
		// The messages load asynchronously, so the test polls until both rows are in the adapter.
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Row 0 is the invite, the message created last, and its text joins the sender's name to
		// the invite content.
		View invite = list.getAdapter().getView(0, null, list);
		assertEquals("向导 约请你：一起爬长城", ((TextView) invite.findViewById(R.id.item_system_content)).getText().toString());
		list.performItemClick(invite, 0, 0);
		Intent chat = shadowOf(msgs).getNextStartedActivity();
		// Tapping the chat message starts an intent whose URI path is the private conversation and
		// whose targetId is the guide's id.
		assertEquals("/conversation/private", chat.getData().getPath());
		assertEquals(String.valueOf(guide.getId()), chat.getData().getQueryParameter("targetId"));
		// The plain notice at row 1 starts nothing, so the queue of started intents stays empty.
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(msgs).getNextStartedActivity());
	}

	@Test
	public void noMessagesShowTheEmptyNote() throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000001", "旅人");
		SystemMsgActivity msgs = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		// With no messages on the server, the empty view turning visible is the whole check.
		waitFor(() -> msgs.findViewById(R.id.system_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withoutALoginItAsksForOneAndComesBack() {
		// MDKApplication.userInfo is not set here, so building the screen sends it to login.
		SystemMsgActivity msgs = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		Intent login = shadowOf(msgs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries open_system_msg as true, and this screen finishes itself rather
		// than staying behind login.
		assertTrue(login.getBooleanExtra("open_system_msg", false));
		assertTrue(msgs.isFinishing());
	}
}

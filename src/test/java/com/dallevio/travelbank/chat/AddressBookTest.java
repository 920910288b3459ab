/*
 * Checks AddressBookActivity's companion list and chat button against the test server. open
 * registers the user and a given number of others, so the list holds one more row than others.
 * rows and row read the adapter past the pull-to-refresh header and footer. A pull up appends a
 * page, a pull down reloads the first, and the chosen rows decide whether the chat button opens a
 * private chat or a discussion.
 */
package com.dallevio.travelbank.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.AddressBookActivity;
import com.dallevio.travelbank.activity.ArticleListActivity;
import com.dallevio.travelbank.activity.ConversationListActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/** The address book: companions a page at a time; one chosen is a private chat, several a discussion; the chats in the message list. */
public class AddressBookTest extends TestBase {

	private AddressBookActivity book;
	private PullToRefreshListView pull;
	private ListView list;

	private void open(int others) throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000000", "旅人");
		for (int i = 1; i <= others; i++) {
			// Phones, genders and names follow the index, e.g. i = 3 gives phone 13900000003,
			// gender 1.
			call("reg", "phone", "1390000000" + i, "password", "1", "gender", i % 2, "username", "驴友" + i, "email", "", "avatar", "");
		}
		book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		pull = (PullToRefreshListView) book.findViewById(R.id.address_listView);
		list = pull.getRefreshableView();
	}

	private int rows() {
		// A list with no adapter yet counts as 0 rows, so rows() can be polled before the first
		// page arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int i) {
		// Builds the row view afresh from the adapter, offset past header views, so i = 0 is the
		// first data row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private Uri chat() throws InterruptedException {
		Thread.sleep(800); // MyOnClickListener takes taps closer than 800 ms as one
		book.findViewById(R.id.address_chat).performClick();
		return shadowOf(book).getNextStartedActivity().getData();
	}

	@Test
	public void companionsComeAPageAtATime() throws Exception {
		open(11);
		// The user and 11 others make 12 accounts: the first page shows 10, one pull up brings 2
		// more, and a second pull finds none.
		waitFor(() -> rows() == 10);
		book.onPullUpToRefresh(pull);
		waitFor(() -> rows() == 12);
		assertEquals("驴友11", ((TextView) row(11).findViewById(R.id.user_uname)).getText().toString());
		book.onPullUpToRefresh(pull);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows());
		book.onPullDownToRefresh(pull);
		waitFor(() -> rows() == 10);
	}

	@Test
	public void oneChosenIsAPrivateChatSeveralADiscussion() throws Exception {
		open(2);
		// There are 3 rows for 2 others plus the user; row 1 maps to target id 2, as the private
		// chat below shows.
		waitFor(() -> rows() == 3);
		book.findViewById(R.id.address_chat).performClick();
		assertEquals("最少选一个人才能聊天", ShadowToast.getTextOfLatestToast());

		row(1).findViewById(R.id.user_choose).performClick();
		Uri uri = chat();
		assertEquals("/conversation/private", uri.getPath());
		assertEquals("2", uri.getQueryParameter("targetId"));

		// Row 1 stays chosen, so adding row 2 makes two people and a discussion titled after the
		// user's nickname.
		row(2).findViewById(R.id.user_choose).performClick();
		uri = chat();
		assertEquals("/conversation/discussion", uri.getPath());
		assertEquals("旅人发起的会话", uri.getQueryParameter("title"));
	}

	@Test
	public void theChatsShowInTheMessageListNewestFirst() throws Exception {
		open(4);
		ImTest.connect(MDKApplication.userInfo);
		waitFor(() -> rows() == 5);
		row(1).findViewById(R.id.user_choose).performClick();
		// The first chat is private with row 1; tapping row 1 again unchooses it, so rows 2 and 3
		// form the discussion.
		chat();
		row(1).findViewById(R.id.user_choose).performClick();
		row(2).findViewById(R.id.user_choose).performClick();
		row(3).findViewById(R.id.user_choose).performClick();
		chat();
		// The messages from id 5 arrive last, so that chat heads the list with its newest message,
		// an image.
		RongIM.receiveMessage(Message.obtain("5", ConversationType.PRIVATE, TextMessage.obtain("你好")));
		RongIM.receiveMessage(Message.obtain("5", ConversationType.PRIVATE, TextMessage.obtain("在吗")));
		RongIM.receiveMessage(Message.obtain("5", ConversationType.PRIVATE, ImageMessage.obtain(null, Uri.parse("file:///a.jpg"))));

		Activity posts = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		((ViewGroup) posts.findViewById(R.id.reside_menu_layout)).getChildAt(3).performClick();
		// The conversation list is built from the intent the fourth side-menu item started.
		Activity page = Robolectric.buildActivity(ConversationListActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
		waitFor(() -> ImTest.conversationRows(page).equals(Arrays.asList("驴友4:[图片]", "旅人发起的会话:", "驴友1:")));
		// The discussion's members are accounts 3 and 4, the rows chosen for it.
		assertEquals(Arrays.asList("3", "4"), RongIM.getInstance().getRongIMClient().getConversationList().get(1).getMemberIdList());
		((ViewGroup) page.findViewById(R.id.conversation_list)).getChildAt(2).performClick();
		Uri uri = shadowOf(page).getNextStartedActivity().getData();
		assertEquals("/conversation/private", uri.getPath());
		assertEquals("2", uri.getQueryParameter("targetId"));
		assertEquals("驴友1", uri.getQueryParameter("title"));
	}
}

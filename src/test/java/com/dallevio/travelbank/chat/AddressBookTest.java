package com.dallevio.travelbank.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.AddressBookActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The address book: companions a page at a time; one chosen is a private chat, several a discussion. */
public class AddressBookTest extends TestBase {

	private AddressBookActivity book;
	private PullToRefreshListView pull;
	private ListView list;

	private void open(int others) throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000000", "旅人");
		for (int i = 1; i <= others; i++) {
			call("reg", "phone", "1390000000" + i, "password", "1", "gender", i % 2, "username", "驴友" + i, "email", "", "avatar", "");
		}
		book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		pull = (PullToRefreshListView) book.findViewById(R.id.address_listView);
		list = pull.getRefreshableView();
	}

	private int rows() {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int i) {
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
		waitFor(() -> rows() == 3);
		book.findViewById(R.id.address_chat).performClick();
		assertEquals("最少选一个人才能聊天", ShadowToast.getTextOfLatestToast());

		row(1).findViewById(R.id.user_choose).performClick();
		Uri uri = chat();
		assertEquals("/conversation/private", uri.getPath());
		assertEquals("2", uri.getQueryParameter("targetId"));

		row(2).findViewById(R.id.user_choose).performClick();
		uri = chat();
		assertEquals("/conversation/discussion", uri.getPath());
		assertEquals("旅人发起的会话", uri.getQueryParameter("title"));
	}
}

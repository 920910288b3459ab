/*
 * Tests the post feed of the square chosen in the cache. Posts are sent to the server per square,
 * and the feed is opened with CacheUtils set as the city list leaves it. The test checks paging,
 * likes, and which intent each tap starts, using next to read the last started intent. Screens
 * here are built with Robolectric directly rather than through PaymentTestBase.open, and one test
 * stops the server to check that a cut-short pull ends its spinner.
 */
package com.dallevio.travelbank.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.ArticleListActivity;
import com.dallevio.travelbank.activity.FeedbackActivity;
import com.dallevio.travelbank.activity.GameActivity;
import com.dallevio.travelbank.activity.GuideActivity;
import com.dallevio.travelbank.activity.InvitationDetailActivity;
import com.dallevio.travelbank.activity.InvitationSendActivity;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.activity.WalletActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.view.ResideMenu.ResideMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.os.Looper;

import java.time.Duration;

/** The post feed of the chosen square (ArticleListActivity). */
public class ArticleListTest extends TestBase {

	/** A post on the server, as InvitationSend sends it. */
	static int post(UserAccountInfo author, int squareId, String content, int money) throws Exception {
		// Sends the post as InvitationSend does, with the author, square, content and reward money
		// given.
		call("sendInvitation", "fileUrls", "", "address", "", "squareId", squareId, "typeId", 1, "userId", author.getId(),
				"typeName", "问答", "content", content, "money", money, "label", "问答");
		// Returns the articleId of the first entry of the list fetched across all squares
		// (squareId -1), one entry per page.
		return call("getArticleList", "squareId", -1, "keyword", "", "userId", 0, "typeId", -1, "authorId", -1,
				"label", "", "page", 1, "pageSize", 1).getJSONArray("message").getJSONObject(0).getIntValue("articleId");
	}

	static Intent next(Activity a) {
		// Robolectric returns and removes the intent, so each call sees the next one started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static ArticleListActivity openFeed() {
		// as the city list leaves it
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "square_name", "北京");
		// The square id must be set before the screen is built, since the feed loads that square.
		CacheUtils.putInt(RuntimeEnvironment.getApplication(), "square_id", 56);
		return Robolectric.buildActivity(ArticleListActivity.class).setup().get();
	}

	@Test
	public void feedOfTheSquarePagesAndLikes() throws Exception {
		UserAccountInfo author = registerAndLogin("13800000001", "作者");
		MDKApplication.userInfo = registerAndLogin("13800000002", "读者");
		for (int i = 1; i <= 12; i++) {
			// Money is i % 2, so odd posts carry 1 and even posts 0; e.g. post 12 shows ￥0 and
			// post 1 shows ￥1.
			post(author, 56, "北京帖" + i, i % 2);
		}
		// A post in another square, which must not appear in this feed.
		post(author, 57, "成都帖", 0);
		ArticleListActivity feed = openFeed();
		PullToRefreshListView pull = (PullToRefreshListView) feed.findViewById(R.id.article_listview);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 13);   // two headers, the first page of ten, a footer
		assertEquals("北京", ((TextView) feed.findViewById(R.id.article_square_list)).getText().toString());

		feed.onPullUpToRefresh(pull);
		// Page 2 adds the last 2 of the 12 posts: 13 + 2 = 15.
		waitFor(() -> list.getAdapter().getCount() == 15);
		View row = list.getAdapter().getView(2, null, list);
		// Index 2 is the first post row after the two headers, here 北京帖12; content is shown after
		// four ideographic spaces.
		assertEquals("\u3000\u3000\u3000\u3000北京帖12", ((TextView) row.findViewById(R.id.item_article_content)).getText().toString());
		assertEquals("￥0", ((TextView) row.findViewById(R.id.item_article_jiangli)).getText().toString());
		// Index 13 is the twelfth post row, 北京帖1.
		View last = list.getAdapter().getView(13, null, list);
		assertEquals("\u3000\u3000\u3000\u3000北京帖1", ((TextView) last.findViewById(R.id.item_article_content)).getText().toString());
		assertEquals("￥1", ((TextView) last.findViewById(R.id.item_article_jiangli)).getText().toString());

		// Tapping this view likes the post, and the like count on its row becomes 1.
		last.findViewById(R.id.item_article_right3).performClick();
		waitFor(() -> "1".equals(((TextView) list.getAdapter().getView(13, null, list)
				.findViewById(R.id.item_article_guanzhu)).getText().toString()));
		// The keyword 北京帖1 also matches 北京帖10 to 北京帖12, so with three per page the fourth match,
		// post 1, is the first entry of page 2.
		int first = call("getArticleList", "squareId", 56, "keyword", "北京帖1", "userId", MDKApplication.userInfo.getId(),
				"typeId", -1, "authorId", -1, "label", "", "page", 2, "pageSize", 3).getJSONArray("message")
				.getJSONObject(0).getIntValue("likeCount");
		assertEquals(1, first);

		// Tapping the row opens the post's detail with its id and the author's name; post 1 was
		// the first post sent in this test.
		list.performItemClick(last, 13, 0);
		Intent detail = next(feed);
		assertEquals(InvitationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("invitation_id", -1));
		assertEquals("作者", detail.getStringExtra("invitation_name"));

		((ViewGroup) last.findViewById(R.id.home_pic_layout)).getChildAt(0).performClick();
		assertEquals(1, next(feed).getIntExtra("invitation_id", -1));

		// The avatar opens the author's profile by id.
		last.findViewById(R.id.costom_userheadImg).performClick();
		Intent profile = next(feed);
		assertEquals(UserInformationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(author.getId(), profile.getIntExtra("comment_id", -1));
	}

	@Test
	public void aPullCutShortByLeavingTheFeedEndsItsSpinner() throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000002", "读者");
		CacheUtils.putInt(RuntimeEnvironment.getApplication(), "square_id", 56);
		ActivityController<ArticleListActivity> c = Robolectric.buildActivity(ArticleListActivity.class).setup();
		// Lets the first load finish before the server is stopped.
		settle();
		PullToRefreshListView pull = (PullToRefreshListView) c.get().findViewById(R.id.article_listview);
		travelServer.stop(); // no network
		pull.setRefreshing(false); // the user pulls: the spinner turns and the feed asks again
		c.get().onPullDownToRefresh(pull);
		c.pause(); // another screen comes up while it still tries: the request is cancelled
		waitFor(() -> !pull.isRefreshing()); // so the next pull is taken
	}

	@Test
	public void headerBottomBarMenuAndHome() throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000002", "读者");
		ArticleListActivity feed = openFeed();
		ListView list = ((PullToRefreshListView) feed.findViewById(R.id.article_listview)).getRefreshableView();
		// With no posts, the list holds the two headers and the footer.
		waitFor(() -> list.getAdapter().getCount() == 3);

		// The second header opens GameActivity.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(GameActivity.class.getName(), next(feed).getComponent().getClassName());

		feed.findViewById(R.id.articlelist_button).performClick();
		// The main looper is idled for 1 s after the bottom bar opens and before its entries are
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		feed.findViewById(R.id.articlelist_ask).performClick();
		Intent ask = next(feed);
		assertEquals(InvitationSendActivity.class.getName(), ask.getComponent().getClassName());
		// Ask and share open InvitationSendActivity with positions 2 and 3.
		assertEquals(2, ask.getIntExtra("position", 0));
		feed.findViewById(R.id.articlelist_share).performClick();
		assertEquals(3, next(feed).getIntExtra("position", 0));
		feed.findViewById(R.id.articlelist_option).performClick();
		assertEquals(FeedbackActivity.class.getName(), next(feed).getComponent().getClassName());

		View sliding = feed.findViewById(R.id.articlelist_sliding);
		assertEquals(View.VISIBLE, sliding.getVisibility());
		sliding.performClick();
		ViewGroup items = (ViewGroup) feed.findViewById(R.id.reside_menu_layout);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			// Menu items are matched by the text of their second child against the wallet string.
			if (item instanceof ResideMenuItem && feed.getString(R.string.wallet)
					.equals(((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString())) {
				item.performClick();
			}
		}
		assertEquals(WalletActivity.class.getName(), next(feed).getComponent().getClassName());

		// Home opens GuideActivity with is_from_main set and finishes the feed.
		feed.findViewById(R.id.article_home).performClick();
		Intent guide = next(feed);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getBooleanExtra("is_from_main", false));
		assertTrue(feed.isFinishing());
	}
}

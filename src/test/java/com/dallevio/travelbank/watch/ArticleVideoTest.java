/*
 * Drives the video-article list and an article's page, checking that counts changed on the page
 * reach the list rows. openList seeds twelve articles by one user, with a comment on the eleventh.
 * It then logs in a second user and waits for the first page, where rows come newest first: 西湖,
 * 山11, 山10, 山9 and on.
 */
package com.dallevio.travelbank.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.ArticleDetailActivity;
import com.dallevio.travelbank.activity.ArticleListActivity2;
import com.dallevio.travelbank.bean.ArticleVideoBean;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Video articles (ArticleListActivity2, from the map's dot) and an article's page (ArticleDetailActivity). */
public class ArticleVideoTest extends WatchBase {

	private UserAccountInfo author;
	/**
	 * Left holding the id of 山11, the one article openList comments on.
	 */
	private int commented;

	private ArticleListActivity2 openList() throws Exception {
		author = registerAndLogin("13800000001", "阿明");
		for (int i = 1; i <= 11; i++) {
			commented = addVideo(author.getId(), "山" + i, 0);
		}
		// Sent in backslash-u escaped form; the second test expects the page to show this comment
		// unescaped.
		call("addArticleComment", "videoId", commented, "userId", author.getId(), "content", "\\u597d\\u770b");
		addVideo(author.getId(), "西湖", 0);
		// From here on the second user acts, so the seeded comment is someone else's and cannot be
		// deleted by the tests.
		MDKApplication.userInfo = registerAndLogin("13800000002", "小红");
		ArticleListActivity2 a = Robolectric.buildActivity(ArticleListActivity2.class).setup().get();
		// Ten rows is the first page, leaving two of the twelve articles for the next one.
		waitFor(() -> rows(list(a, R.id.article_listview)) == 10);
		return a;
	}

	private static ArticleDetailActivity openDetail(ArticleListActivity2 a) {
		return Robolectric.buildActivity(ArticleDetailActivity.class, next(a, ArticleDetailActivity.class)).setup().get();
	}

	private static void send(ArticleDetailActivity d, String comment) {
		((TextView) d.findViewById(R.id.invitation_detail_comment)).setText(comment);
		d.findViewById(R.id.invitation_detail_send).performClick();
	}

	@Test
	public void articlesPageAndSearchOpensAnArticleWhoseCountComesBack() throws Exception {
		ArticleListActivity2 a = openList();
		ListView lv = list(a, R.id.article_listview);
		a.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.article_listview));
		waitFor(() -> rows(lv) == 12);

		a.findViewById(R.id.head_search).performClick();
		// The search screen is a popup window, so it is reached through the application shadow,
		// not the activity's views.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = pop.getContentView();
		((TextView) content.findViewById(R.id.search_content)).setText("西湖");
		content.findViewById(R.id.search_search).performClick();
		ListView found = (ListView) content.findViewById(R.id.search_listView);
		waitFor(() -> found.getAdapter().getCount() == 1);
		// The result starts the page from the list activity, which is where openDetail reads the
		// intent from.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		ArticleDetailActivity d = openDetail(a);
		send(d, "真美");
		ListView comments = list(d, R.id.article_listview);
		waitFor(() -> rows(comments) == 1);
		// 西湖, the newest article, is row 0; the comment sent on its page raised the count there
		// from 0 to 1.
		assertEquals("1", text(row(lv, 0), R.id.item_article_comment));
		// The comment is the logged-in user's own, so the delete goes through and the count falls
		// back to 0.
		onComment(comments, 0, R.id.invitation_del, null);
		waitFor(() -> "0".equals(text(row(lv, 0), R.id.item_article_comment)));
		waitFor(() -> rows(comments) == 0);

		clickRow(lv, 3);
		Intent intent = next(a, ArticleDetailActivity.class);
		// With newest first, row 3 is 山9, and the intent carries that index as position.
		assertEquals(3, intent.getIntExtra("position", -1));
		assertEquals("山9", ((ArticleVideoBean) intent.getSerializableExtra("videoBean")).getLabel());
	}

	@Test
	public void articlePagePlaysChatsSharesLikesAndComments() throws Exception {
		ArticleListActivity2 a = openList();
		ListView lv = list(a, R.id.article_listview);
		// Row 1 is 山11, the article with the seeded comment.
		clickRow(lv, 1);
		ArticleDetailActivity d = openDetail(a);
		ListView comments = list(d, R.id.article_listview);
		waitFor(() -> rows(comments) == 1);
		assertEquals("好看", text(row(comments, 0), R.id.item_detail_content));
		// Index -1 reaches the last header view, which holds the article's own buttons and like
		// count.
		View head = row(comments, -1);
		play(d, head.findViewById(R.id.videoPlay), BASE + "files/山11.mp4");
		chat(d, head.findViewById(R.id.videoChat), author.getId(), "旅行");
		share(head.findViewById(R.id.videoShare));

		head.findViewById(R.id.videoLike).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(head, R.id.videoLike));
		// Liking again through the server is refused, so the like was stored for this user, not
		// only shown.
		assertEquals("您已经赞过了", call("likeArticleVideo", "userId", MDKApplication.userInfo.getId(), "videoId", commented)
				.getString("message"));

		onComment(comments, 0, R.id.invitation_reply, "谢谢");
		waitFor(() -> rows(comments) == 2);
		// The reply is a new comment and lands at row 0, ahead of the one it answers.
		assertEquals("小红 回复 阿明: 谢谢", text(row(comments, 0), R.id.item_detail_content));
		assertEquals("\\u5c0f\\u7ea2 \\u56de\\u590d \\u963f\\u660e: \\u8c22\\u8c22",
				call("getArticleCommentList", "videoId", commented).getJSONArray("message").getJSONObject(0).getString("content"));
		assertEquals("2", text(row(lv, 1), R.id.item_article_comment));

		onComment(comments, 1, R.id.invitation_del, null);
		// Row 1 is the author's comment, so the page refuses with a toast and nothing changes.
		assertEquals("该评论不是你发送的，暂不能删除该评论。", ShadowToast.getTextOfLatestToast());
		onComment(comments, 0, R.id.invitation_del, null);
		waitFor(() -> rows(comments) == 1);
		assertEquals("好看", text(row(comments, 0), R.id.item_detail_content));
		assertEquals("1", text(row(lv, 1), R.id.item_article_comment));
	}
}

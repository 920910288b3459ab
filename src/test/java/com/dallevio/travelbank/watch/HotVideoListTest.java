/*
 * Checks the hot-video list a premium marker opens: it pages through only priced videos, leads to
 * the publisher's profile and to an article page, and shows the comment count changed there.
 */
package com.dallevio.travelbank.watch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.ArticleDetailActivity;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.activity.VideoListActivity3;
import com.dallevio.travelbank.bean.ArticleVideoBean;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Hot videos (VideoListActivity3, from a premium marker). */
public class HotVideoListTest extends WatchBase {

	@Test
	public void hotVideosPageAndLeadToProfileAndArticleWhoseCountsComeBack() throws Exception {
		UserAccountInfo publisher = registerAndLogin("13800000001", "阿明");
		// A free video; the list must leave it out to end at exactly twelve rows.
		addVideo(publisher.getId(), "plain", 0);
		// A price above 0 makes the video hot; this one stands for the tapped marker.
		int marked = addVideo(publisher.getId(), "h1", 2);
		for (int i = 2; i <= 12; i++) {
			addVideo(publisher.getId(), "h" + i, 2);
		}
		MDKApplication.userInfo = registerAndLogin("13800000002", "小红");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity3.class)
				.putExtra("comment_id", publisher.getId()).putExtra("video_id", marked)
				.putExtra("public_id", publisher.getId()).putExtra("public_name", "阿明");
		VideoListActivity3 a = Robolectric.buildActivity(VideoListActivity3.class, intent).setup().get();
		ListView lv = list(a, R.id.listview);
		waitFor(() -> rows(lv) == 10);
		a.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.listview));
		// Waits for any change, then checks the count exactly, so a wrong total fails on the
		// number rather than timing out.
		waitFor(() -> rows(lv) != 10);
		assertEquals(12, rows(lv));

		a.findViewById(R.id.head_user).performClick();
		assertEquals(publisher.getId(), next(a, UserInformationActivity.class).getIntExtra("comment_id", 0));

		// Row 0 is the marked video, not the newest, as the id check below requires.
		clickRow(lv, 0);
		Intent detail = next(a, ArticleDetailActivity.class);
		assertEquals(marked, ((ArticleVideoBean) detail.getSerializableExtra("videoBean")).getId());
		ArticleDetailActivity d = Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup().get();
		((TextView) d.findViewById(R.id.invitation_detail_comment)).setText("真美");
		d.findViewById(R.id.invitation_detail_send).performClick();
		waitFor(() -> rows(list(d, R.id.article_listview)) == 1);
		// The comment sent on the page has reached row 0 of the list behind it.
		assertEquals("1", text(row(lv, 0), R.id.item_article_comment));
	}
}

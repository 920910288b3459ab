/*
 * Covers a publisher's video list opened from a plain marker and the video page behind a row. The
 * first test pages the list and follows each way out of a row and the header. The second likes,
 * comments, replies and deletes on the page and checks that each count reaches the list row the
 * page came from. Both act as a second user, so the publisher's comments cannot be deleted.
 */
package com.dallevio.travelbank.watch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.activity.VideoDetailActivity2;
import com.dallevio.travelbank.activity.VideoListActivity2;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.VideoBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A publisher's videos (VideoListActivity2, from a plain marker) and a video's page (VideoDetailActivity2). */
public class VideoListTest extends WatchBase {

	/**
	 * Set by each test before openList reads it for the intent's extras.
	 */
	private UserAccountInfo publisher;

	/** The list as MapActivity3 starts it for a plain marker of the publisher's video. */
	private VideoListActivity2 openList(int videoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity2.class)
				.putExtra("comment_id", publisher.getId()).putExtra("video_id", videoId)
				.putExtra("public_id", publisher.getId()).putExtra("public_name", publisher.getUsername());
		return Robolectric.buildActivity(VideoListActivity2.class, intent).setup().get();
	}

	@Test
	public void publishersVideosPageAndLeadToPlayChatShareProfileAndDetail() throws Exception {
		publisher = registerAndLogin("13800000001", "阿明");
		for (int i = 1; i <= 12; i++) {
			addVideo(publisher.getId(), "v" + i, 0);
		}
		MDKApplication.userInfo = registerAndLogin("13800000002", "小红");
		// Passes 3 directly, and the checks on the first row expect v3, so this relies on the
		// third published video getting id 3.
		VideoListActivity2 a = openList(3);
		ListView lv = list(a, R.id.listview);
		waitFor(() -> rows(lv) == 10);
		// The title comes from the public_name extra, here the publisher's username.
		assertEquals("阿明", text(a.getWindow().getDecorView(), R.id.head_title));

		a.onPullUpToRefresh((PullToRefreshListView) a.findViewById(R.id.listview));
		waitFor(() -> rows(lv) != 10);
		assertEquals(12, rows(lv));

		// The marked video comes first, so row 0 plays v3.
		View first = row(lv, 0);
		play(a, first.findViewById(R.id.videoPlay), BASE + "files/v3.mp4");
		chat(a, first.findViewById(R.id.videoChat), publisher.getId(), "阿明");
		share(first.findViewById(R.id.videoShare));
		a.findViewById(R.id.head_user).performClick();
		assertEquals(publisher.getId(), next(a, UserInformationActivity.class).getIntExtra("comment_id", 0));

		// After the marked video the rest run newest first, so row 1 is v12.
		clickRow(lv, 1);
		Intent detail = next(a, VideoDetailActivity2.class);
		assertEquals(1, detail.getIntExtra("position", -1));
		assertEquals("v12", ((VideoBean) detail.getSerializableExtra("video")).getLabel());
	}

	@Test
	public void videoPageLikesCommentsRepliesDeletesAndCountsGoBackToTheList() throws Exception {
		publisher = registerAndLogin("13800000001", "阿明");
		int v1 = addVideo(publisher.getId(), "v1", 0);
		int v2 = addVideo(publisher.getId(), "v2", 0);
		// Seeds one comment by the publisher on v1, which the page later shows under 阿明.
		call("addCommentVideo", "userId", publisher.getId(), "videoId", v1, "content", "好看");
		MDKApplication.userInfo = registerAndLogin("13800000002", "小红");
		VideoListActivity2 a = openList(v2);
		ListView lv = list(a, R.id.listview);
		// The opened video v2 is row 0 and v1 is row 1.
		waitFor(() -> rows(lv) == 2);
		clickRow(lv, 1);
		VideoDetailActivity2 d = Robolectric.buildActivity(VideoDetailActivity2.class, next(a, VideoDetailActivity2.class))
				.setup().get();
		ListView comments = list(d, R.id.article_listview);
		waitFor(() -> rows(comments) == 1);
		assertEquals("阿明", text(row(comments, 0), R.id.item_detail_uname));
		// Index -1 is the last header view, holding the video's own buttons and counts.
		View head = row(comments, -1);
		play(d, head.findViewById(R.id.videoPlay), BASE + "files/v1.mp4");
		chat(d, head.findViewById(R.id.videoChat), publisher.getId(), "阿明");
		share(head.findViewById(R.id.videoShare));

		head.findViewById(R.id.videoLike).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(head, R.id.videoLike));
		// The like also reaches v1's row in the list behind the page.
		assertEquals("1", text(row(lv, 1), R.id.videoLike));

		((TextView) d.findViewById(R.id.invitation_detail_comment)).setText("真美");
		d.findViewById(R.id.invitation_detail_send).performClick();
		waitFor(() -> rows(comments) == 2);
		// After the send, row 0 is 真美 and row 1 the publisher's comment; the reply answers that
		// one and becomes a third comment at row 0.
		onComment(comments, 1, R.id.invitation_reply, "谢谢");
		waitFor(() -> rows(comments) == 3);
		assertEquals("小红 回复 阿明: 谢谢", text(row(comments, 0), R.id.item_detail_content));
		assertEquals("3", text(row(lv, 1), R.id.videoComment));

		// Row 2 is now the publisher's comment, which the second user may not delete.
		onComment(comments, 2, R.id.invitation_del, null);
		assertEquals("该评论不是你发送的，暂不能删除该评论。", ShadowToast.getTextOfLatestToast());
		// Row 1 is the user's own 真美, so this delete goes through and the count falls from 3 to 2.
		onComment(comments, 1, R.id.invitation_del, null);
		waitFor(() -> rows(comments) == 2);
		assertEquals("小红 回复 阿明: 谢谢", text(row(comments, 0), R.id.item_detail_content));
		assertEquals("2", text(head, R.id.videoComment));
		assertEquals("2", text(row(lv, 1), R.id.videoComment));
		// Asks the server itself, so the delete is checked beyond the page's own list.
		assertEquals(2, call("findCommentVideo", "videoId", v1, "page", 1, "pageSize", -1).getJSONArray("message").size());
	}
}

/*
 * Tests paid and free videos on VideoListActivity and VideoDetailActivity against the test server.
 * A tap on a priced video asks the viewer to pay, the chosen way pays the owner, and only after
 * that does a tap start VideoViewActivity. video() sets the owner, viewer and videoId that every
 * test uses. openList and openDetail open the two screens with the extras they read, and pay
 * drives the ask dialog and the payment dialog. Later tests cover likes, dislikes, sharing, the
 * contest, deletion, and paged comments with replies and deletes.
 */
package com.dallevio.travelbank.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.VideoDetailActivity;
import com.dallevio.travelbank.activity.VideoListActivity;
import com.dallevio.travelbank.activity.VideoViewActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.VideoBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Paid videos in the older list and page: asked first, paid by balance, Alipay or WeChat, then played; the page's actions and comments. */
public class PaidVideoTest extends PaymentTestBase {

	private UserAccountInfo owner, viewer;
	private int videoId;

	/** The owner's video at this price; the viewer logged in. */
	private void video(double price) throws Exception {
		// The owner is only registered while the viewer logs in last, so the screens act as the
		// viewer unless a test logs in again.
		owner = user("13800000001", "主人");
		viewer = login("13800000002", "乙");
		videoId = addVideo(price);
	}

	private int addVideo(double price) throws Exception {
		// The returned id is parsed from the message; the video URL under BASE is the one that
		// assertPlays expects.
		return Integer.parseInt(call("addVideo", "userId", owner.getId(), "location", "西湖", "label", "风景", "content", "",
				"lng", 120.15, "lat", 30.25, "address", "", "price", price, "imageUrl", "", "videoUrl", BASE + "files/v.mp4")
				.getString("message"));
	}

	private VideoListActivity openList(int videos) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("comment_id", owner.getId())
				.putExtra("video_id", videoId).putExtra("public_id", owner.getId()).putExtra("public_name", "主人");
		VideoListActivity l = open(VideoListActivity.class, i);
		// Waits until the list holds the expected number of videos, then lets pending work settle
		// before any tap.
		waitFor(() -> rows(l).getCount() == videos);
		settle();
		return l;
	}

	private VideoDetailActivity openDetail() throws Exception {
		// Fetches the one video as the current user sees it, page 1 with page size 1, and hands
		// the parsed bean to the page as its video extra.
		String row = call("findVideoByUser", "viewerId", MDKApplication.userInfo.getId(), "userId", owner.getId(), "videoId", videoId,
				"page", 1, "pageSize", 1).getString("message");
		VideoBean bean = JSON.parseArray(row, VideoBean.class).get(0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("video", bean);
		VideoDetailActivity d = open(VideoDetailActivity.class, i);
		settle();
		return d;
	}

	private static android.widget.ListAdapter rows(Activity a) {
		// The list and the page use different ids for their list; unwrapping the header adapter
		// leaves only the data rows in the count.
		ListView list = ((PullToRefreshListView) a.findViewById(a instanceof VideoListActivity ? R.id.listview : R.id.pullToListview))
				.getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the video of the list's first row. */
	private static void tapVideo(VideoListActivity l) {
		ListView list = ((PullToRefreshListView) l.findViewById(R.id.listview)).getRefreshableView();
		// A fresh view of row 0 is built and its video area tapped, so no scrolling or layout is
		// needed.
		rows(l).getView(0, null, list).findViewById(R.id.videoLayout).performClick();
	}

	/** Reads the owner's price, agrees and picks a way to pay. */
	private static void pay(int way) throws InterruptedException {
		Thread.sleep(800); // a second tap on the video within 0.8 s would be ignored
		Dialog ask = ShadowDialog.getLatestDialog();
		// The price shown is 2.0, so pay fits only videos made with video(2).
		assertEquals("主人请求打赏￥2.0元，以资鼓励。", ((TextView) ask.findViewById(R.id.dialog_video_tag)).getText().toString());
		ask.findViewById(R.id.dialog_video_confirm).performClick();
		// Confirming opens the second dialog, whose button for the chosen way is then tapped.
		ShadowDialog.getLatestDialog().findViewById(way).performClick();
	}

	private static void assertPlays(Activity a) {
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(BASE + "files/v.mp4", play.getStringExtra("videoName"));
	}

	private static void waitDone() {
		// Payment is done once the latest dialog is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listPaysFromTheBalanceThenPlays() throws Exception {
		video(2);
		topUp(viewer.getId(), 5);
		VideoListActivity l = openList(1);
		tapVideo(l);
		pay(R.id.video_pay_balance);
		waitDone();
		// A top-up of 5 minus the price of 2 leaves 3 for the viewer, and the owner gains 2.
		assertEquals(3.0, balance(viewer.getId()), 0);
		assertEquals(2.0, balance(owner.getId()), 0);
		// Paying does not play by itself; only the next tap on the same video plays it.
		assertNull(shadowOf(l).getNextStartedActivity());
		tapVideo(l);
		assertPlays(l);
	}

	@Test
	public void listPaidByWeChatThenPlays() throws Exception {
		video(2);
		VideoListActivity l = openList(1);
		tapVideo(l);
		// Error code 0 is set before paying, and weChatAnswers then delivers that answer to the
		// list.
		IWXAPI.setNextErrCode(0);
		pay(R.id.video_pay_weixin);
		weChatAnswers(l);
		waitDone();
		assertEquals(2.0, balance(owner.getId()), 0);
		tapVideo(l);
		assertPlays(l);
	}

	@Test
	public void listWeChatCancelledAsksAgainAndThePageOpenedFromTheListPaysOnlyItsVideo() throws Exception {
		video(2);
		// A second video at the same price gives the list two rows.
		addVideo(2);
		VideoListActivity l = openList(2);
		tapVideo(l);
		pay(R.id.video_pay_weixin);
		// No error code was set, so this answer fails: a toast appears and the progress dialog
		// closes.
		weChatAnswers(l);
		settle();
		assertEquals("支付失败", toast());
		assertFalse(((ProgressDialog) ReflectionHelpers.getField(l, "mProgressDialog")).isShowing());
		Dialog asked = ShadowDialog.getLatestDialog();
		tapVideo(l);
		// A new tap asks again with a new ask dialog, so the failed payment was not recorded as
		// paid.
		assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_video_confirm) != null);
		ShadowDialog.getLatestDialog().dismiss();

		ListView list = ((PullToRefreshListView) l.findViewById(R.id.listview)).getRefreshableView();
		// Row headers plus 1 is the second video; a row click opens its page through a started
		// intent.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		VideoDetailActivity d = open(VideoDetailActivity.class, shadowOf(l).getNextStartedActivity());
		settle();
		d.findViewById(R.id.videoBg).performClick();
		IWXAPI.setNextErrCode(0);
		pay(R.id.video_pay_weixin);
		weChatAnswers(d);
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		settle();
		assertEquals(2.0, balance(owner.getId()), 0); // the second video only, not the one left unpaid in the list
	}

	@Test
	public void pagePaidByAlipayPlays() throws Exception {
		video(2);
		VideoDetailActivity d = openDetail();
		// Sets the result status that the next Alipay payment returns; the next test leaves it
		// unset, and then nothing plays and the owner is not paid.
		PayTask.setNextResultStatus("9000");
		d.findViewById(R.id.videoBg).performClick();
		pay(R.id.video_pay_alipay);
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertPlays(d);
		assertEquals(2.0, balance(owner.getId()), 0);
	}

	@Test
	public void pageAlipayNotPaidDoesNotPlay() throws Exception {
		video(2);
		VideoDetailActivity d = openDetail();
		d.findViewById(R.id.videoBg).performClick();
		pay(R.id.video_pay_alipay);
		waitToast("支付失败");
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals(0.0, balance(owner.getId()), 0);
	}

	@Test
	public void pagePaidByWeChatPlays() throws Exception {
		video(2);
		VideoDetailActivity d = openDetail();
		d.findViewById(R.id.videoBg).performClick();
		IWXAPI.setNextErrCode(0);
		pay(R.id.video_pay_weixin);
		weChatAnswers(d);
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertPlays(d);
	}

	@Test
	public void pageWeChatCancelledEndsTheWaitAndDoesNotPlay() throws Exception {
		video(2);
		VideoDetailActivity d = openDetail();
		d.findViewById(R.id.videoBg).performClick();
		pay(R.id.video_pay_weixin);
		weChatAnswers(d);
		waitToast("支付失败");
		assertFalse(((ProgressDialog) ReflectionHelpers.getField(d, "mProgressDialog")).isShowing());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void pageLikeDislikeShare() throws Exception {
		video(0);
		VideoDetailActivity d = openDetail();
		// The viewer is not the owner, so both delete controls are hidden.
		assertEquals(View.GONE, d.findViewById(R.id.invitation_detail_delete).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.invitation_detail_delete_text).getVisibility());
		d.findViewById(R.id.item_video_like).performClick();
		waitToast("点赞成功");
		// right3 is a second like control; it is refused, so the count stays at 1.
		d.findViewById(R.id.item_video_right3).performClick();
		waitToast("您已经赞过了");
		assertEquals("1", ((TextView) d.findViewById(R.id.item_video_like)).getText().toString());
		d.findViewById(R.id.item_video_dislike).performClick();
		waitToast("已踩");
		assertEquals("1", ((TextView) d.findViewById(R.id.item_video_dislike)).getText().toString());
		d.findViewById(R.id.item_video_right1).performClick();
		// The share dialog's WeChat button ends with a success toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.shared_weixin).performClick();
		waitToast("分享成功");
	}

	@Test
	public void ownerEntersAndLeavesTheContestThenDeletes() throws Exception {
		video(0);
		// Logging in as the owner makes the page act for the owner, with its contest and delete
		// controls.
		login("13800000001", "主人");
		VideoDetailActivity d = openDetail();
		d.findViewById(R.id.item_video_game).performClick();
		waitToast("参赛成功");
		// The server confirms that the video is now in game 1.
		assertTrue(call("findVideoByGame", "videoId", videoId, "gameId", 1, "page", 1, "pageSize", 10).getString("message").contains("西湖"));
		Thread.sleep(800); // taps within 0.8 s of the last are ignored
		d.findViewById(R.id.item_video_game).performClick();
		waitToast("已退出比赛");
		d.findViewById(R.id.invitation_detail_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
		// Deleting again returns the not-found message, which shows that the first delete went
		// through.
		assertEquals("视频不存在", call("deleteVideo", "userId", owner.getId(), "videoId", videoId).getString("message"));
	}

	@Test
	public void commentsByPageRepliedToAndDeletedAfterLoadingMore() throws Exception {
		video(0);
		UserAccountInfo third = user("13800000003", "丙");
		call("addCommentVideo", "userId", viewer.getId(), "videoId", videoId, "content", "我的旧评论");
		call("addCommentVideo", "userId", third.getId(), "videoId", videoId, "content", "丙的旧评论");
		// Twelve comments in all, with the two old ones made first, so a page of 10 leaves them
		// for the second page.
		for (int i = 0; i < 10; i++) {
			call("addCommentVideo", "userId", owner.getId(), "videoId", videoId, "content", "新" + i);
		}
		VideoDetailActivity d = openDetail();
		PullToRefreshListView pull = (PullToRefreshListView) d.findViewById(R.id.pullToListview);
		ListView list = pull.getRefreshableView();
		waitFor(() -> rows(d).getCount() == 10);
		// The pull-up appends page 2, bringing the rows to 12 with the two old comments last.
		d.onPullUpToRefresh(pull);
		waitFor(() -> rows(d).getCount() == 12);

		list.performItemClick(null, list.getHeaderViewsCount() + 10, 0); // 丙的旧评论
		ShadowDialog.getLatestDialog().findViewById(R.id.invitation_reply).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.comment_input)).setText("谢谢");
		reply.findViewById(R.id.comment_confirm).performClick();
		waitToast("评论成功");
		// After a reply the list goes back to its first page of 10.
		waitFor(() -> rows(d).getCount() == 10);
		// The reply is stored as replier 回复 replied-to: text.
		assertTrue(comments().contains("乙 回复 丙: 谢谢"));

		d.onPullUpToRefresh(pull);
		// The reply makes 13 comments, so the second page now ends with my old comment at position
		// 12.
		waitFor(() -> rows(d).getCount() == 13);
		list.performItemClick(null, list.getHeaderViewsCount() + 12, 0); // 我的旧评论
		ShadowDialog.getLatestDialog().findViewById(R.id.invitation_del).performClick();
		waitToast("删除成功");
		assertFalse(comments().contains("我的旧评论"));
		assertTrue(comments().contains("丙的旧评论"));
	}

	private String comments() throws Exception {
		// A page size of -1 is used here to read every comment in one message.
		return call("findCommentVideo", "videoId", videoId, "page", 1, "pageSize", -1).getString("message");
	}
}

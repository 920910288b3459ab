/*
 * Robolectric tests of the contest screens, run against the server that TestBase's call helper
 * reaches. contest seeds the data through that API, then sets MDKApplication.userInfo so the
 * screens act as the viewer. Each test moves between screens by taking the intent a screen started
 * and building the next activity from it. It uses waitFor to wait for rows that load in the
 * background.
 */
package com.dallevio.travelbank.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.GameActivity;
import com.dallevio.travelbank.activity.GameDetailActivity;
import com.dallevio.travelbank.activity.GameListActivity;
import com.dallevio.travelbank.activity.UserInformationActivity;
import com.dallevio.travelbank.activity.VideoViewActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.bean.VideoBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Contests: GameActivity, the contest video list and a contest video's page. */
public class GameTest extends TestBase {

	/**
	 * Owns every contest video, so profile taps are checked against this id.
	 */
	private UserAccountInfo maker;
	/**
	 * The user the screens run as, so a like from the screen takes a count from 0 to 1.
	 */
	private UserAccountInfo viewer;

	/** Videos in the contest, by the maker; answers the ids. */
	private void contest(int count) throws Exception {
		maker = registerAndLogin("13800000001", "拍客");
		viewer = registerAndLogin("13800000002", "观众");
		for (int i = 1; i <= count; i++) {
			// The server answers the new video's id in message. Later checks assume the i-th video
			// gets id i, so a search for 2 finds 作品2 and its file v2.mp4.
			int id = call("addVideo", "userId", maker.getId(), "videoUrl", BASE + "files/v" + i + ".mp4", "price", 0,
					"lng", 116.4, "lat", 39.9, "location", "天安门", "label", "作品" + i, "content", "", "address", "",
					"imageUrl", "").getIntValue("message");
			// Each video is entered in the contest with the id just returned.
			call("joinGame", "userId", maker.getId(), "videoId", id);
		}
		// Set last because registerAndLogin ran for both users, and the screens must act as the
		// viewer, not the maker.
		MDKApplication.userInfo = viewer;
	}

	private static ListView list(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Rows shown, less the pull header and footer. */
	private static int rows(ListView list) {
		// The adapter also counts the pull header and footer, so three videos give 5 - 2 = 3. Row
		// 1 is therefore the first video.
		return list.getAdapter().getCount() - 2;
	}

	@Test
	public void contestListSearchesLikesPlaysAndOpensVideos() throws Exception {
		contest(3);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.findViewById(R.id.game_guide).performClick();
		Intent listIntent = shadowOf(game).getNextStartedActivity();
		// The guide tap opens the list and closes the contest screen.
		assertTrue(game.isFinishing());
		GameListActivity games = Robolectric.buildActivity(GameListActivity.class, listIntent).setup().get();
		ListView list = list(games, R.id.listview);
		waitFor(() -> rows(list) == 3);

		games.findViewById(R.id.article_search).performClick();
		typeInDialog("2");
		waitFor(() -> rows(list) == 1);
		// getView with no view to reuse builds a fresh row from the adapter's current data.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("作品ID：2", text(row, R.id.item_game_id));
		assertEquals("作品2", text(row, R.id.item_game_label));

		row.findViewById(R.id.item_video_right3).performClick();
		// The row taken above is a snapshot, so each poll rebuilds row 1 to see the like count
		// change.
		waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.item_video_like).equals("1"));
		row.findViewById(R.id.videoLayout).performClick();
		Intent play = shadowOf(games).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(BASE + "files/v2.mp4", play.getStringExtra("videoName"));
		row.findViewById(R.id.item_game_userAatar).performClick();
		// The avatar opens the maker's profile, passing the maker's id as comment_id.
		assertEquals(maker.getId(), shadowOf(games).getNextStartedActivity().getIntExtra("comment_id", 0));
		// Position 1 is the first video under the pull header. The detail screen gets the whole
		// VideoBean.
		list.performItemClick(row, 1, 0);
		Intent detail = shadowOf(games).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((VideoBean) detail.getSerializableExtra("video")).getId());

		// a work ID no video has: the list shows none
		Thread.sleep(800);   // a second tap on the search button (taps within 800 ms count once)
		games.findViewById(R.id.article_search).performClick();
		typeInDialog("99");
		// Zero rows means the adapter holds only its header and footer.
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void videoPageLikesAndRepliesOrDeletesCommentsOfALaterPage() throws Exception {
		contest(1);
		UserAccountInfo other = registerAndLogin("13800000003", "路人");
		// Posted first, so it is the oldest of twelve comments: one by 路人 and eleven by the
		// viewer.
		call("addCommentVideo", "userId", other.getId(), "videoId", 1, "content", "最早的一条");
		for (int i = 1; i <= 11; i++) {
			call("addCommentVideo", "userId", viewer.getId(), "videoId", 1, "content", "评论" + i);
		}
		// Takes the video as the server hands it to the contest list, so the detail screen gets
		// what a row tap would pass.
		VideoBean video = JSONArray.parseArray(call("findVideoByGame", "videoId", 0, "gameId", 1, "page", 1, "pageSize", 10)
				.getString("message"), VideoBean.class).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("video", video);
		GameDetailActivity page = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.pullToListview);
		ListView list = pull.getRefreshableView();
		waitFor(() -> rows(list) == 11);   // the video's header and the first page of ten
		// The header's comment count is the 1 + 11 comments posted above.
		assertEquals("12", text(page.getWindow().getDecorView(), R.id.item_video_pinglun));

		page.findViewById(R.id.item_video_right3).performClick();
		waitFor(() -> text(page.getWindow().getDecorView(), R.id.item_video_like).equals("1"));

		page.onPullUpToRefresh(pull);
		// Page two holds the last two of twelve comments, so 11 + 2 = 13 rows.
		waitFor(() -> rows(list) == 13);
		// the oldest comment, the last row of the second page: a reply names its writer
		list.performItemClick(null, 13, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.invitation_reply).performClick();
		typeInDialog("你好");
		// The reply reloads the first page, back to 11 rows. Being newest, it shows at position 2,
		// the first comment under the video header.
		waitFor(() -> rows(list) == 11 && text(list.getAdapter().getView(2, null, list),
				R.id.item_invitation_detail_content).equals("观众 回复 路人: 你好"));
		assertEquals("13", text(page.getWindow().getDecorView(), R.id.item_video_pinglun));

		page.onPullUpToRefresh(pull);
		// There are thirteen comments now: ten on page one and three on page two, so 11 + 3 = 14
		// rows.
		waitFor(() -> rows(list) == 14);
		// 评论1, on the second page, deleted by its writer
		assertEquals("评论1", text(list.getAdapter().getView(13, null, list), R.id.item_invitation_detail_content));
		list.performItemClick(null, 13, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.invitation_del).performClick();
		// Deleting reloads the first page.
		waitFor(() -> rows(list) == 11);
		String left = call("findCommentVideo", "videoId", 1, "page", 1, "pageSize", -1).getString("message");
		// A bare 评论1 would also match 评论10 and 评论11, so the check includes the closing quote of
		// the JSON string.
		assertTrue(left.contains("评论2") && left.contains("最早的一条") && !left.contains("评论1\""));

		((EditText) page.findViewById(R.id.invitation_detail_comment)).setText("新评论");
		page.findViewById(R.id.invitation_detail_send).performClick();
		// The new comment is the newest, so it lands at position 2.
		waitFor(() -> text(list.getAdapter().getView(2, null, list), R.id.item_invitation_detail_content).equals("新评论"));
		// The detail screen's header plays the video and opens the maker's profile, just as a list
		// row does.
		page.findViewById(R.id.videoLayout).performClick();
		assertEquals(BASE + "files/v1.mp4", shadowOf(page).getNextStartedActivity().getStringExtra("videoName"));
		page.findViewById(R.id.item_game_userAatar).performClick();
		Intent profile = shadowOf(page).getNextStartedActivity();
		assertEquals(UserInformationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(maker.getId(), profile.getIntExtra("comment_id", 0));
	}
}

package com.dallevio.travelbank.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.VideoViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Helpers for the video and video-article screens: rows as the user sees them, and the places they lead to. */
abstract class WatchBase extends TestBase {

	/** Publishes a video as the app's VideoShare does; a price above 0 makes it premium ("hot"). */
	static int addVideo(int userId, String label, double price) throws Exception {
		// The video URL is built from the label, so play() can expect BASE + "files/" + label +
		// ".mp4". The new video's id comes back in "message".
		return call("addVideo", "userId", userId, "location", label + "路", "label", label, "content", "c", "lng", 116.4,
				"lat", 39.9, "address", "a", "price", price, "imageUrl", "", "videoUrl", BASE + "files/" + label + ".mp4")
				.getIntValue("message");
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static int rows(ListView lv) {
		// Leaves out the header and footer views the pull-to-refresh list adds.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// Index -1 gives the last header view.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static void clickRow(ListView lv, int i) {
		int p = lv.getHeaderViewsCount() + i;
		// The position includes the headers, as a real tap on the list would report it.
		lv.performItemClick(row(lv, i), p, lv.getAdapter().getItemId(p));
	}

	static Intent next(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Fails if the activity started nothing at all.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks a view, then checks the private chat it opened. */
	static void chat(Activity a, View button, int userId, String title) {
		button.performClick();
		Uri uri = shadowOf(a).getNextStartedActivity().getData();
		// The query is cleared so that only the scheme, host and path are compared.
		assertEquals("rong://com.dallevio.travelbank/conversation/private", uri.buildUpon().clearQuery().build().toString());
		assertEquals(String.valueOf(userId), uri.getQueryParameter("targetId"));
		assertEquals(title, uri.getQueryParameter("title"));
	}

	/** Clicks a share button, then shares to WeChat from the dialog. */
	static void share(View button) {
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.shared_weixin).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks play, then opens the player as the app starts it and checks it plays that video. */
	static void play(Activity a, View button, String url) {
		button.performClick();
		Intent intent = next(a, VideoViewActivity.class);
		VideoView view = (VideoView) Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get()
				.findViewById(R.id.video_view);
		ShadowVideoView shadow = shadowOf(view);
		assertEquals(url, shadow.getVideoURIString());
		// START means the player was told to play, not just given the video.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	/** Picks "reply" or "delete" for the comment row, and for a reply types and sends the text. */
	static void onComment(ListView lv, int i, int choice, String reply) {
		clickRow(lv, i);
		// The latest dialog is the reply-or-delete choice. For a reply, the input dialog it opens
		// then becomes the latest.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		if (reply != null) {
			Dialog input = ShadowDialog.getLatestDialog();
			((TextView) input.findViewById(R.id.comment_input)).setText(reply);
			input.findViewById(R.id.comment_confirm).performClick();
		}
	}
}

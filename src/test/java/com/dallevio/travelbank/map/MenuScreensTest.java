/*
 * Checks two screens reached from the side menu against the test server: the user's own published
 * videos, and the feedback form with its empty-input check. Both screens read the user from
 * MDKApplication.userInfo, which is set before each activity is built.
 */
package com.dallevio.travelbank.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.FeedbackActivity;
import com.dallevio.travelbank.activity.MyPubActivity;
import com.dallevio.travelbank.bean.UserAccountInfo;
import com.dallevio.travelbank.context.MDKApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My publications and feedback, opened from the side menu. */
public class MenuScreensTest extends TestBase {

	@Test
	public void myPublicationsAreMyOwnVideos() throws Exception {
		UserAccountInfo me = registerAndLogin("13800000001", "旅人");
		UserAccountInfo other = registerAndLogin("13800000002", "摄影师");
		// Uses the video helper of MapActivity3Test: two videos are mine and the one in between
		// belongs to someone else.
		MapActivity3Test.video(me, "故宫", 116.397155, 39.916345, 0);
		MapActivity3Test.video(other, "南站", 116.378545, 39.865195, 0);
		MapActivity3Test.video(me, "外滩", 121.490317, 31.240018, 0);
		MDKApplication.userInfo = me;
		MyPubActivity pub = Robolectric.buildActivity(MyPubActivity.class).setup().get();
		// The pull-to-refresh view wraps the real ListView, whose adapter also counts header and
		// footer views.
		ListView list = ((PullToRefreshListView) pub.findViewById(R.id.mypub_listview)).getRefreshableView();
		int headers = list.getHeaderViewsCount();
		// Headers and footers are subtracted so that only data rows count; exactly my two videos
		// must be present.
		waitFor(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 2);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			// Data rows start after the headers, so each view is built at headers plus i.
			View row = list.getAdapter().getView(headers + i, null, list);
			labels.append(((TextView) row.findViewById(R.id.item_mypub_label)).getText());
		}
		assertEquals("外滩故宫", labels.toString()); // newest first
	}

	@Test
	public void feedbackIsSent() throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000001", "旅人");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// An empty submit only shows a toast, and the form stays open.
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		Thread.sleep(800); // MyOnClickListener takes taps closer than 800 ms as one
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("地图上能按价格筛选吗");
		feedback.findViewById(R.id.feedback_submit).performClick();
		// On success the screen finishes after the server answers, so the test waits before
		// reading the toast.
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}
}

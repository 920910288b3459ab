/*
 * Robolectric tests of writing a post, run against the server behind TestBase's call helper. Each
 * test opens the sending screen for the ask type. When another screen opens, away leaves the
 * sending screen, and restart and resume bring it back, so its lifecycle follows a real trip to
 * the city list, camera or album. Chosen photos live in the static Bimp.drr list, and the payment
 * answer is scripted through PayTask. Both are reset after each test. Results are checked through
 * the server's post list and order calls.
 */
package com.dallevio.travelbank.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.TestBase;
import com.dallevio.travelbank.activity.ArticleListActivity;
import com.dallevio.travelbank.activity.CityListActivity;
import com.dallevio.travelbank.activity.InvitationSendActivity;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.picture.Bimp;
import com.dallevio.travelbank.picture.PictureFolderActivity;
import com.dallevio.travelbank.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Writing a post (InvitationSendActivity): tag, square, text, photos, reward paid with Alipay. */
public class InvitationSendTest extends TestBase {

	@After
	public void clearPhotos() {
		// Bimp.drr is static and outlives the activity, so a photo left here would be sent by the
		// next test.
		Bimp.drr.clear();
		// Clears the scripted payment result, leaving no success status for a later test.
		PayTask.setNextResultStatus(null);
	}

	private static ActivityController<InvitationSendActivity> openAsk() {
		// Position 2 opens the screen for the 问答 type, the type the first test finds on the sent
		// post.
		Intent ask = new Intent(RuntimeEnvironment.getApplication(), InvitationSendActivity.class).putExtra("position", 2);
		return Robolectric.buildActivity(InvitationSendActivity.class, ask).setup();
	}

	/** Another screen on top of the post, then back to it. */
	private static void away(ActivityController<?> c) {
		// Only pauses and stops. The caller brings the screen back with restart and resume once
		// the other screen is done.
		c.pause().stop();
	}

	private static JSONObject onlyPost() throws Exception {
		// Takes the first post on the list's first page. The first test's second post is found
		// here, so the newest post comes first.
		return call("getArticleList", "squareId", -1, "keyword", "", "userId", 0, "typeId", -1, "authorId", -1,
				"label", "", "page", 1, "pageSize", 10).getJSONArray("message").getJSONObject(0);
	}

	private static byte[] photo(String path, String text) throws Exception {
		// Parent folders are made first because DCIM/Camera may not exist. The bytes are returned
		// so the test can compare them with what the server serves back.
		byte[] bytes = ("JPEG " + text).getBytes("UTF-8");
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), bytes);
		return bytes;
	}

	@Test
	public void askWithSquarePhotosAndPaidRewardReachesTheFeed() throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000001", "作者");
		StorageUtils.createDir(StorageUtils.DEFAULT_IMAGE_PATH);   // as the app's start leaves it
		String albumPhoto = Environment.getExternalStorageDirectory() + "/DCIM/Camera/a.jpg";
		// A media store row naming the Camera bucket and a file path, so the album screen lists
		// this picture.
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DATA, albumPhoto);
		picture.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		ActivityController<InvitationSendActivity> c = openAsk();
		InvitationSendActivity send = c.get();
		ShadowActivity shadow = shadowOf(send);

		// the square, from the city list
		send.findViewById(R.id.invitation_square_list).performClick();
		Intent cityIntent = shadow.getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), cityIntent.getComponent().getClassName());
		// The sending screen is paused and stopped, as it would be under the city list.
		away(c);
		CityListActivity city = Robolectric.buildActivity(CityListActivity.class, cityIntent).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.public_allcity_list);
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 2);
		cities.performItemClick(null, 4, 0);   // 北京, the first square under the four headers
		assertTrue(city.isFinishing());
		// The square chosen in the city list is picked up when the screen returns, and the
		// button's text becomes 北京.
		c.restart().resume();
		assertEquals("北京", ((TextView) send.findViewById(R.id.invitation_square_list)).getText().toString());

		// a photo from the camera
		LinearLayout strip = (LinearLayout) send.findViewById(R.id.invitation_photo_layout);
		strip.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_photo_camra).performClick();
		// The camera is started for a result with a capture intent.
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Empties the queue, so the next started activity read later is the album's.
		shadow.clearNextStartedActivities();
		away(c);
		// the platform scanned the camera's output file before the camera started; the camera writes that file
		byte[] shot = photo(DeviceMedia.scanned, "camera");
		// The result is delivered after restart and before resume, the order in which Android
		// calls onActivityResult.
		c.restart();
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		c.resume();
		// The camera shot is the first photo in the strip.
		assertEquals(1, strip.getChildCount());

		// a reward of 3 yuan, kept through the trip to the album
		send.findViewById(R.id.invitation_money_3).performClick();

		// a photo from the album
		photo(albumPhoto, "album");
		strip.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_photo_choice).performClick();
		Intent albumIntent = shadow.getNextStartedActivity();
		away(c);
		PictureFolderActivity album = Robolectric.buildActivity(PictureFolderActivity.class, albumIntent).setup().get();
		ListView buckets = (ListView) album.findViewById(R.id.picture_bucket_list);
		// Bucket 0 is the Camera bucket from the row inserted above, and grid item 0 is its
		// picture.
		buckets.performItemClick(null, 0, 0);
		GridView grid = (GridView) album.findViewById(R.id.picture_grid);
		grid.performItemClick(null, 0, 0);
		album.findViewById(R.id.picture_confirm).performClick();
		// Confirming closes the album. The choice reaches the sending screen when it resumes,
		// giving two photos.
		assertTrue(album.isFinishing());
		c.restart().resume();
		assertEquals(2, strip.getChildCount());

		// the text, and the reward paid
		((EditText) send.findViewById(R.id.invitation_content)).setText("哪里吃烤鸭");
		// 9000 is the status Alipay answers for a completed payment, so the reward counts as paid.
		PayTask.setNextResultStatus("9000");
		send.findViewById(R.id.invitation_submit).performClick();
		// The post is sent in the background, and the feed opening marks the end of the send.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		assertEquals(ArticleListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		JSONObject post = onlyPost();
		assertEquals("哪里吃烤鸭", post.getString("content"));
		assertEquals("问答", post.getString("typeName"));
		// 56 is the square chosen as 北京 in the city list.
		assertEquals(56, post.getIntValue("squareId"));
		assertEquals(3, post.getIntValue("rewardsMoney"));
		String[] urls = post.getString("fileUrls").split(",");
		assertEquals(2, urls.length);
		// The first URL is the camera shot, which was added first. The server must serve back its
		// exact bytes.
		try (InputStream in = new URL(urls[0]).openStream()) {
			assertEquals(new String(shot, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
		}
		// the order is there, waiting for an accepted comment
		String orderNo = post.getString("orderNo");
		// The reward order exists but is not settled: updateOrder answers that no comment has been
		// adopted yet. The check polls until the server says so.
		waitFor(() -> {
			try {
				return "该帖子尚未采纳评论".equals(call("updateOrder", "orderNo", orderNo).getString("message"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Sending empties the chosen photos.
		assertEquals(0, Bimp.drr.size());

		// back from the feed, a second post with no photos carries none
		away(c);
		c.restart().resume();
		((EditText) send.findViewById(R.id.invitation_content)).setText("再问一句");
		// A reward of 0 for the second post.
		send.findViewById(R.id.invitation_money_0).performClick();
		Thread.sleep(800);   // a second tap on the button (taps within 800 ms count once)
		send.findViewById(R.id.invitation_submit).performClick();
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		assertEquals("再问一句", onlyPost().getString("content"));
		// The first send emptied the photo list, so the second post's fileUrls is empty.
		assertEquals("", onlyPost().getString("fileUrls"));
	}

	@Test
	public void aCameraPhotoReachesTheScreenRebuiltAfterTheCamera() throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000001", "作者");
		StorageUtils.createDir(StorageUtils.DEFAULT_IMAGE_PATH);
		ActivityController<InvitationSendActivity> c = openAsk();
		c.get().findViewById(R.id.invitation_photo_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_photo_camra).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		// The path the camera was told to write to, taken from EXTRA_OUTPUT.
		String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		Bundle state = new Bundle();
		// Saves state and destroys the screen. The file is written only afterwards, as the camera
		// would write it.
		c.pause().stop().saveInstanceState(state).destroy(); // the system reclaims the app while the camera runs
		photo(shot, "camera");

		ActivityController<InvitationSendActivity> again = Robolectric.buildActivity(InvitationSendActivity.class,
				c.getIntent()).create(state).start().restoreInstanceState(state).postCreate(state);
		// The result reaches the rebuilt screen before it resumes, so the screen must still know
		// the output path from its saved state.
		shadowOf(again.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		again.resume();
		// The shot is the first chosen photo.
		assertEquals(shot, Bimp.drr.get(0));
	}

	@Test
	public void aPhotoGoneBeforeSendingStopsTheUploadAndSaysSo() throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000001", "作者");
		// A chosen photo whose file was never written.
		Bimp.drr.add(Environment.getExternalStorageDirectory() + "/DCIM/Camera/deleted.jpg");
		InvitationSendActivity send = openAsk().get();
		((EditText) send.findViewById(R.id.invitation_content)).setText("求推荐");
		send.findViewById(R.id.invitation_submit).performClick();
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the latest dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unpaidRewardSendsNothingAndKeepsTheDraft() throws Exception {
		MDKApplication.userInfo = registerAndLogin("13800000001", "作者");
		ActivityController<InvitationSendActivity> c = openAsk();
		InvitationSendActivity send = c.get();
		((EditText) send.findViewById(R.id.invitation_content)).setText("求推荐");
		send.findViewById(R.id.invitation_submit).performClick();
		// Sending without a square is refused with a toast.
		assertEquals("请先选择广场", ShadowToast.getTextOfLatestToast());

		// Writes square 57 straight into the cache. Leaving and returning makes the screen pick it
		// up, so the next send gets past the square check.
		com.dallevio.travelbank.utils.CacheUtils.putInt(send, "square_id", 57);
		away(c);
		c.restart().resume();
		// A reward of 5 has to be paid before the post is sent.
		send.findViewById(R.id.invitation_money_5).performClick();
		Thread.sleep(800);   // a second tap on the button (taps within 800 ms count once)
		send.findViewById(R.id.invitation_submit).performClick();
		// No success status is scripted here, so the payment fails.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was opened, and the server holds no post.
		assertNull(shadowOf(send).getNextStartedActivity());
		assertEquals(0, call("getArticleList", "squareId", -1, "keyword", "", "userId", 0, "typeId", -1, "authorId", -1,
				"label", "", "page", 1, "pageSize", 10).getJSONArray("message").size());

		// The screen is destroyed without sending. A new one opened afterwards shows the kept
		// draft text.
		c.pause().stop().destroy();
		InvitationSendActivity again = openAsk().get();
		assertEquals("求推荐", ((EditText) again.findViewById(R.id.invitation_content)).getText().toString());
	}
}

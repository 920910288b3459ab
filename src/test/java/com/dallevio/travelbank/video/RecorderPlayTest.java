/*
 * Drives the older video screens end to end under Robolectric, with real ffmpeg work on generated
 * clips. It covers recording in RecorderActivity until it opens PlayActivity, then tagging,
 * dubbing and publishing from PlayActivity, with the stored video checked through server calls. It
 * also covers crop failures, a busy FFmpeg instance, voice-recording threads left alive, and
 * drafts that are saved, listed, reopened and deleted. Screen time is moved with pass, while sleep
 * gives real time to recording and to taps that must be far enough apart.
 */
package com.dallevio.travelbank.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.activity.MapActivity3;
import com.dallevio.travelbank.activity.MapRecorderActivity;
import com.dallevio.travelbank.activity.PlayActivity;
import com.dallevio.travelbank.activity.RecorderActivity;
import com.dallevio.travelbank.activity.VideoListLocalActivity;
import com.dallevio.travelbank.bean.VideoSaveBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.utils.IOUtils;
import com.dallevio.travelbank.utils.StorageUtils;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.skd.androidrecording.video.VideoRecordingManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The older flow: recording (RecorderActivity), drafts (VideoListLocal), dubbing and publishing (PlayActivity). */
public class RecorderPlayTest extends VideoTestBase {

	@After
	public void quietMicrophone() {
		// ShadowAudioRecord's source is static, so the loud source set in one test would otherwise
		// feed the microphone in the tests after it.
		ShadowAudioRecord.clearSource();
	}

	/** Records with the camera for the given seconds on the screen's clock, tapping stop at the end. */
	private static RecorderActivity record(RecorderActivity recorder, int seconds) throws Exception {
		recorder.findViewById(R.id.recorder_recorder).performClick();
		sleep(900); // about a second of real picture, and a fresh tap
		// pass moves only the main looper's clock, e.g. 6 s becomes 6000 ms, which is what the
		// screen's time limits count.
		pass(seconds * 1000);
		recorder.findViewById(R.id.recorder_recorder).performClick();
		return recorder;
	}

	/** A clip recorded for six seconds opens PlayActivity, which strips its sound and offers to publish or save. */
	private static PlayActivity recordAndPlay() throws Exception {
		// Six seconds is over the five-second minimum checked in
		// recordingStopsAfterFiveSecondsAndAtSixty, so the stop tap is accepted and PlayActivity
		// is started; the test then builds it from that very intent.
		record(Robolectric.buildActivity(RecorderActivity.class).setup().get(), 6);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, started(PlayActivity.class)).setup().get();
		// PlayActivity first strips the sound; the dialog with the save button appearing marks the
		// end of that step.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.video_save) != null);
		return play;
	}

	@Test
	public void recordingStopsAfterFiveSecondsAndAtSixty() throws Exception {
		RecorderActivity recorder = record(Robolectric.buildActivity(RecorderActivity.class).setup().get(), 3);
		// Three seconds is under the minimum, so the stop tap is refused with a toast and the
		// screen stays open.
		assertEquals("录制时间过短，暂不能停止。", ShadowToast.getTextOfLatestToast());
		assertFalse(recorder.isFinishing());
		sleep(900);
		// The 3000 ms already passed plus 57000 ms makes 60000 ms, the cap at which recording ends
		// without a tap.
		pass(57000);
		Intent play = started(PlayActivity.class); // stopped by itself at 60 s
		assertTrue(recorder.isFinishing());
		// size asks ffprobe for the width x height of the clip PlayActivity was given.
		assertEquals("320x240", size(play.getStringExtra("videoPath")));

		// A second recorder, stopped by a tap after six seconds, must give the same picture size.
		record(Robolectric.buildActivity(RecorderActivity.class).setup().get(), 6);
		assertEquals("320x240", size(started(PlayActivity.class).getStringExtra("videoPath")));
	}

	@Test
	public void playDubsTagsAndPublishesTheKeptVoiceOver() throws Exception {
		PlayActivity play = recordAndPlay();
		ShadowDialog.getLatestDialog().findViewById(R.id.video_confirm).performClick(); // publish (crops to 16:9)
		// The tag popup gets a label and a description but no place yet.
		play.findViewById(R.id.btn_record_tag).performClick();
		PopupWindow tags = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) tags.getContentView().findViewById(R.id.recorder_videoLabel)).setText("日出");
		((EditText) tags.getContentView().findViewById(R.id.recorder_videoContent)).setText("八达岭的日出");
		tags.dismiss();
		// The reward chosen here is read back as 0.9 from the server at the end.
		play.findViewById(R.id.invitation_money_9).performClick();
		// Without a place the sale tap is refused and the tag popup is shown again, so the
		// location is filled before going on.
		play.findViewById(R.id.recorder_sale).performClick();
		assertEquals("位置信息为必填项", ShadowToast.getTextOfLatestToast());
		assertTrue(tags.isShowing());
		((EditText) tags.getContentView().findViewById(R.id.recorder_videoLocation)).setText("长城");
		tags.dismiss();

		play.findViewById(R.id.btn_record_audio).performClick(); // a first voice-over, silent
		sleep(900);
		pass(3000); // the clip plays to its end
		waitFor(() -> "录音保存成功".equals(ShadowToast.getTextOfLatestToast()));
		play.findViewById(R.id.recorder_sale).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.audio_preview).performClick(); // hear it
		pass(3000);
		// After the preview's 3 s, the real sleep puts the next sale tap more than 800 ms after
		// the previous one.
		sleep(900);
		play.findViewById(R.id.recorder_sale).performClick();
		// From here the shadow microphone returns this signal, so only a recording made after this
		// line is loud.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // then a loud one
			int sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Only the high byte of each little-endian 16-bit sample is written, 0x30 or 0xd0
				// (about +12288 or -12288), and the sign flips every 50 samples; returning size
				// reports every requested byte as read.
				for (int i = offset; i + 1 < offset + size; i += 2) { // a 441 Hz square wave
					data[i + 1] = (byte) (sample++ / 50 % 2 == 0 ? 0x30 : 0xd0);
				}
				return size;
			}
		});
		// Clears the first recording's save toast so the wait below only ends on the redo's own
		// toast.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.audio_restart).performClick(); // redo
		sleep(900);
		pass(3000);
		waitFor(() -> "录音保存成功".equals(ShadowToast.getTextOfLatestToast()));
		play.findViewById(R.id.recorder_sale).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.audio_confirm).performClick(); // keep
		// Keeping the voice-over asks for a place: MapRecorderActivity runs with the very intent
		// PlayActivity started, is confirmed, and its result is handed back to PlayActivity.
		ShadowActivity.IntentForResult pick = shadowOf(play).getNextStartedActivityForResult();
		Activity place = Robolectric.buildActivity(MapRecorderActivity.class, pick.intent).setup().get();
		pass(100);
		place.findViewById(R.id.map_recorder_confirm).performClick();
		shadowOf(play).receiveResult(pick.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		// Publishing ends by opening MapActivity3 with the new video's id.
		Intent home = started(MapActivity3.class);
		assertEquals("上传视频成功", ShadowToast.getTextOfLatestToast());

		// The server's message field holds a JSON array as text; the first entry is checked.
		JSONObject video = JSON.parseArray(call("findVideoByUser", "userId", MDKApplication.userInfo.getId(), "viewerId", 0, "videoId", 0, "page", 1, "pageSize", 10)
				.getString("message")).getJSONObject(0);
		assertEquals(video.getIntValue("id"), home.getIntExtra("video_id", 0));
		assertEquals("长城", video.getString("videoLocation"));
		assertEquals("日出", video.getString("label"));
		assertEquals(0.9, video.getDoubleValue("price"), 1e-9); // as the chosen reward reads
		String uploaded = video.getString("videourl2");
		// 320 wide at 16:9 gives 320 * 9 / 16 = 180 rows, so the crop keeps the width and cuts the
		// height down from 240.
		assertEquals("320x180", size(uploaded)); // 16:9
		// The square wave is far louder than -30 dB and the first voice-over is silent, so this
		// shows which recording was kept.
		assertTrue(meanVolume(uploaded) > -30); // the kept (second) voice-over
		// The description typed in the tag popup is read from the article list, not from the video
		// entry.
		JSONObject article = JSON.parseArray(call("getArticleVideoList", "page", 1, "pageSize", 10).getString("message")).getJSONObject(0);
		assertEquals("八达岭的日出", article.getString("descriptions"));
	}

	@Test
	public void theRecordingTakesASizeTheCameraHasAndEndsWithTheScreen() throws Exception {
		// Only create runs here, so the camera's preview sizes can be replaced before start and
		// resume.
		ActivityController<RecorderActivity> c = Robolectric.buildActivity(RecorderActivity.class).create();
		// recordingManager is a private field, read by reflection.
		VideoRecordingManager manager = ReflectionHelpers.getField(c.get(), "recordingManager");
		Camera.Parameters camera = manager.getCameraManager().getCamera().getParameters();
		shadowOf(camera).initSupportedPreviewSizes(); // the width nearest the screen's height and the nearest height are of two sizes
		shadowOf(camera).addSupportedPreviewSize(480, 270);
		shadowOf(camera).addSupportedPreviewSize(352, 288);
		RecorderActivity recorder = c.start().resume().visible().get();
		recorder.findViewById(R.id.recorder_recorder).performClick();
		// fileName is the clip's path, read by reflection, since no PlayActivity will report it.
		String clip = ReflectionHelpers.getField(recorder, "fileName");
		sleep(900);
		c.pause().stop().destroy(); // the user leaves while it records
		// 60000 ms is past the 60 s cap at which an unbroken recording opens PlayActivity; none
		// may be started once the screen is gone.
		pass(60000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Of the two sizes offered, the clip must take 480x270.
		assertEquals("480x270", size(clip));
	}

	/** PlayActivity on a clip, once it offers to publish or save. */
	private static ActivityController<PlayActivity> play(String clip) {
		// Opens PlayActivity on any clip file without the recorder; the wait is the same as in
		// recordAndPlay.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("videoPath", clip);
		ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.video_save) != null);
		return c;
	}

	/** The tags with a place, then the sale button: the voice-over's dialog. */
	private static Dialog sale(PlayActivity play) throws Exception {
		// mVideoTagPop is null before the first sale tap, and that tap only shows the tag popup,
		// so a place is filled and the popup closed first.
		if (ReflectionHelpers.getField(play, "mVideoTagPop") == null) {
			play.findViewById(R.id.recorder_sale).performClick();
			PopupWindow tags = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((EditText) tags.getContentView().findViewById(R.id.recorder_videoLocation)).setText("长城");
			tags.dismiss();
		}
		// 850 ms of real time keeps this tap more than 800 ms after the previous sale tap, so it
		// is not ignored and shows the voice-over dialog.
		sleep(850);
		play.findViewById(R.id.recorder_sale).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aClipThatCannotBeCroppedKeepsItsDraftUnsavedAndCanBeTriedAgain() throws Exception {
		// A 16:9 crop of a picture 64 wide needs 64 * 9 / 16 = 36 rows, more than the 8 it has.
		PlayActivity play = play(clip("64x8")).get(); // too flat for a 16:9 crop
		ShadowDialog.getLatestDialog().findViewById(R.id.video_save).performClick();
		// Saving a draft fails on the same clip, and the screen stays open.
		waitFor(() -> "保存草稿失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(play.isFinishing());
		for (int i = 0; i < 2; i++) { // hearing it asks for the crop, which fails each time
			// Reset so each round waits for its own failure toast, not the previous round's.
			ShadowToast.reset();
			sale(play).findViewById(R.id.audio_preview).performClick();
			waitFor(() -> "视频裁剪失败".equals(ShadowToast.getTextOfLatestToast()));
			// Lets the 3 s the media player gives every clip run out before the next round.
			pass(3000);
		}
	}

	@Test
	public void publishingWithoutAVoiceOverEndsItsWaitAndSaysSo() throws Exception {
		PlayActivity play = play(clip("320x240")).get();
		ShadowDialog.getLatestDialog().findViewById(R.id.video_confirm).performClick(); // publish: the crop starts
		// Confirming the voice-over with none recorded asks for a place while the crop started by
		// publish may still be running.
		sale(play).findViewById(R.id.audio_confirm).performClick();
		// The place result is delivered directly with request code 110 and the extras
		// MapRecorderActivity returns, instead of running the map screen.
		Intent place = new Intent().putExtra("Latitude", 40.0).putExtra("Longitude", 116.0).putExtra("Address", "长城");
		// Each round gives the crop 100 ms of real time and the screen 10 ms; the loop stops at
		// the first answer that is not the still-cropping toast.
		do { // back from the place, again while the crop still runs
			sleep(100);
			pass(10);
			ShadowToast.reset();
			shadowOf(play).callOnActivityResult(110, Activity.RESULT_OK, place);
		} while ("视频裁剪中。。。".equals(ShadowToast.getTextOfLatestToast()));
		// With no voice-over the composition fails, and the progress dialog must have been closed.
		waitFor(() -> "合成视频失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((ProgressDialog) ReflectionHelpers.getField(play, "mProgressDialog")).isShowing());
	}

	@Test
	public void aSecondTapRecordsNoSecondVoiceAndLeavingStopsIt() throws Exception {
		ActivityController<PlayActivity> c = play(clip("320x240"));
		// recordings counts live AudioRecordingThread instances across the whole JVM, so the test
		// compares against the count taken before its own taps.
		long before = recordings();
		c.get().findViewById(R.id.btn_record_audio).performClick();
		sleep(850);
		// This second tap comes 850 ms later, past the ignored window, yet must not start a second
		// thread.
		c.get().findViewById(R.id.btn_record_audio).performClick();
		assertEquals(before + 1, recordings());
		c.pause().stop().destroy();
		// Destroying the screen must end its recording thread, which may take a moment.
		waitFor(() -> recordings() == before);
	}

	@Test
	public void playOpenedWhileAnotherFfmpegCommandRunsSaysSoAndCloses() throws Exception {
		String clip = clip("320x240");
		// getInstance gives the shared FFmpeg; -re reads the silent source in real time, so this
		// null-output command stays busy for about 30 s.
		FFmpeg ffmpeg = FFmpeg.getInstance(RuntimeEnvironment.getApplication());
		ffmpeg.execute(new String[]{"-re", "-f", "lavfi", "-i", "anullsrc", "-t", "30", "-f", "null", "-"},
				new ExecuteBinaryResponseHandler()); // another screen's command
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("videoPath", clip);
			PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
			// PlayActivity's sound-stripping command cannot run meanwhile, so the screen is
			// expected to close with the failure toast.
			waitFor(play::isFinishing);
			assertEquals("去除声音失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// Killed in finally so that a failed assertion does not leave the 30 s command
			// blocking later tests.
			ffmpeg.killRunningProcesses();
		}
	}

	@Test
	public void aSavedDraftOutlivesTheMapAndReopensInPlay() throws Exception {
		PlayActivity play = recordAndPlay();
		ShadowDialog.getLatestDialog().findViewById(R.id.video_save).performClick();
		waitFor(play::isFinishing);
		// An extra cache.mp4 in the video directory shows that MapActivity3 clears caches while
		// the saved draft survives.
		File cache = new File(StorageUtils.DEFAULT_VIDEO_PATH, "cache.mp4");
		assertTrue(cache.createNewFile());
		Robolectric.buildActivity(MapActivity3.class).setup(); // the next start: the map clears the caches
		waitFor(() -> !cache.exists());

		RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		// The add button opens the draft list for a result, which is fed back to the recorder
		// after a row is tapped.
		recorder.findViewById(R.id.recorder_add).performClick();
		ShadowActivity.IntentForResult drafts = shadowOf(recorder).getNextStartedActivityForResult();
		VideoListLocalActivity list = Robolectric.buildActivity(VideoListLocalActivity.class, drafts.intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		pass(10);
		// Drafts are persisted as a serialized list under videoList.object; the first entry's
		// thumbnail file must not be empty.
		VideoSaveBean draft = ((List<VideoSaveBean>) IOUtils.readObject("videoList.object")).get(0);
		assertTrue(new File(draft.getImagePath()).length() > 0);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		shadowOf(recorder).receiveResult(drafts.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Intent reopened = started(PlayActivity.class);
		// The reopened PlayActivity gets the row's position and the draft's own path, and the
		// saved file keeps the recorded size.
		assertEquals(0, reopened.getIntExtra("position", -1));
		assertEquals(draft.getVideoPath(), reopened.getStringExtra("videoPath"));
		assertEquals("320x240", size(draft.getVideoPath()));
	}

	@Test
	public void theDraftMenuDeletesItsDraft() throws Exception {
		// Two drafts with empty video and thumbnail files are written straight into the persisted
		// list, without recording.
		List<VideoSaveBean> saved = new ArrayList<>();
		for (String name : new String[]{"save_1", "save_2"}) {
			VideoSaveBean draft = new VideoSaveBean();
			draft.setVideoPath(new File(StorageUtils.DEFAULT_OBJECT_PATH, name + ".mp4").getPath());
			draft.setImagePath(new File(StorageUtils.DEFAULT_OBJECT_PATH, name + ".jpg").getPath());
			assertTrue(new File(draft.getVideoPath()).createNewFile() && new File(draft.getImagePath()).createNewFile());
			saved.add(draft);
		}
		IOUtils.writeObject("videoList.object", saved);
		VideoListLocalActivity list = Robolectric.buildActivity(VideoListLocalActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		pass(10);
		// A long press on the first row opens a menu dialog; each pass(10) runs the main looper's
		// pending work before the next step reads rows.
		rows.getChildAt(0).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		pass(10);
		menu.performItemClick(menu.getChildAt(0), 0, 0); // 删除
		pass(10);
		// Deleting removes the row, both files of the first draft and its entry in the persisted
		// list.
		assertEquals(1, rows.getCount());
		assertFalse(new File(saved.get(0).getVideoPath()).exists() || new File(saved.get(0).getImagePath()).exists());
		assertEquals(1, ((List<?>) IOUtils.readObject("videoList.object")).size());
		// The remaining draft now sits at row 0, so the result carries save_2's path with position
		// 0.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(saved.get(1).getVideoPath(), shadowOf(list).getResultIntent().getStringExtra("videoPath"));
		assertEquals(0, shadowOf(list).getResultIntent().getIntExtra("position", -1));
	}
}
